package com.hf.csyxzs.adapter;

import android.content.Context;

/**
 * The bean of AppSpecialAdapter: a new one for each caller, its root context set.
 */
public final class AppSpecialAdapter_
        extends AppSpecialAdapter
{

    private Context context_;

    private AppSpecialAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static AppSpecialAdapter_ getInstance_(Context context) {
        return new AppSpecialAdapter_(context);
    }

    /**
     * The constructor and rebind both go through here, so the two fields stay equal.
     */
    private void init_() {
        this.context = context_;
    }

    /**
     * Swaps the root context: context_ takes the new value, then init_ copies it over.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
