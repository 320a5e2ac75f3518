// Stand-in for the support library's Fragment: each one rides on a framework android.app.Fragment (its Host), so the framework FragmentManager gives it lifecycle, views, child fragments and saved state.
package android.support.v4.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    private static final String CLASS = "support:class";
    private static final String ARGS = "support:args";

    private Host host;
    private FragmentManager childFragmentManager;

    /** The framework fragment that stands for this one in framework FragmentManagers. */
    Host host() {
        if (host == null) {
            host = new Host();
            host.fragment = this;
            Bundle state = new Bundle();
            state.putString(CLASS, getClass().getName());
            host.setArguments(state);
        }
        return host;
    }

    static Fragment of(android.app.Fragment host) {
        return host == null ? null : ((Host) host).fragment();
    }

    public void setArguments(Bundle args) {
        // There is no check that the fragment is already active. The library then throws
        // IllegalStateException.
        host().getArguments().putBundle(ARGS, args);
    }

    public Bundle getArguments() {
        return host().getArguments().getBundle(ARGS);
    }

    public FragmentActivity getActivity() {
        return (FragmentActivity) host().getActivity();
    }

    public Context getContext() {
        return host().getContext();
    }

    public Resources getResources() {
        return host().getResources();
    }

    public FragmentManager getChildFragmentManager() {
        if (childFragmentManager == null) {
            childFragmentManager = new FragmentManager(host().getChildFragmentManager());
        }
        return childFragmentManager;
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        host().setUserVisibleHint(isVisibleToUser);
    }

    public boolean getUserVisibleHint() {
        return host().getUserVisibleHint();
    }

    public void startActivity(Intent intent) {
        host().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        host().startActivityForResult(intent, requestCode);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onDestroyView() {
    }

    /**
     * The framework fragment behind a support Fragment; it hands each lifecycle call on. It is a
     * framework DialogFragment so that a support DialogFragment can use the same class; for any other
     * fragment it never shows a dialog.
     */
    public static class Host extends android.app.DialogFragment {

        Fragment fragment;

        /** A Host the framework re-created with the activity makes its fragment anew from the saved class name. */
        Fragment fragment() {
            if (fragment == null) {
                try {
                    fragment = (Fragment) Class.forName(getArguments().getString(CLASS)).getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot re-create " + getArguments().getString(CLASS), e);
                }
                fragment.host = this;
            }
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (!(fragment() instanceof DialogFragment)) {
                setShowsDialog(false);
            }
            fragment().onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return ((DialogFragment) fragment()).onCreateDialog(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return fragment().onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            fragment().onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            fragment().onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
            fragment().onResume();
        }

        @Override
        public void onDestroyView() {
            fragment().onDestroyView();
            super.onDestroyView();
        }
    }
}
