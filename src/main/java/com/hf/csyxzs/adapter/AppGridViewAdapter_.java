package com.hf.csyxzs.adapter;

import android.content.Context;

/**
 * The bean of AppGridViewAdapter: a new one for each caller, its root context set.
 */
public final class AppGridViewAdapter_
        extends AppGridViewAdapter
{

    private Context context_;

    private AppGridViewAdapter_(Context context) {
        // The parent constructor gets the context before init_ copies it into the inherited field.
        super(context);
        context_ = context;
        init_();
    }

    public static AppGridViewAdapter_ getInstance_(Context context) {
        return new AppGridViewAdapter_(context);
    }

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
