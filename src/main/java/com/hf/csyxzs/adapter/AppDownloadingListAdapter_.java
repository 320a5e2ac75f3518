package com.hf.csyxzs.adapter;

import android.content.Context;

/**
 * The bean of AppDownloadingListAdapter: a new one for each caller, its root context set.
 */
public final class AppDownloadingListAdapter_
        extends AppDownloadingListAdapter
{

    private Context context_;

    private AppDownloadingListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static AppDownloadingListAdapter_ getInstance_(Context context) {
        return new AppDownloadingListAdapter_(context);
    }

    /**
     * The constructor and rebind both go through here, so context_ and the inherited field never
     * differ.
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
