package com.hf.csyxzs.adapter;

import android.content.Context;

/**
 * The bean of AppUninstallListAdapter: a new one for each caller, its root context set.
 */
public final class AppUninstallListAdapter_
        extends AppUninstallListAdapter
{

    private Context context_;

    private AppUninstallListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static AppUninstallListAdapter_ getInstance_(Context context) {
        return new AppUninstallListAdapter_(context);
    }

    /**
     * The constructor and rebind both go through here, so the two fields stay equal.
     */
    private void init_() {
        this.context = context_;
    }

    /**
     * Swaps the root context: context_ takes the new value first, then init_ copies it into the
     * inherited field.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
