// Stand-in for the support library's DialogFragment: shown and dismissed through the framework DialogFragment behind it.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends Fragment {

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built without a theme, unlike the library's, which passes getTheme().
        return new Dialog(getActivity());
    }

    public void show(FragmentManager manager, String tag) {
        host().show(manager.platform, tag);
    }

    public void dismiss() {
        host().dismiss();
    }
}
