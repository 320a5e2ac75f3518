// Stand-in for the support library's FragmentActivity: empty for now, only the class hierarchy exists.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
