package com.hf.csyxzs.adapter;

import android.content.Context;

/**
 * The bean of AppCatalogGridViewAdapter: a new one for each caller, its root context set.
 */
public final class AppCatalogGridViewAdapter_
        extends AppCatalogGridViewAdapter
{

    private Context context_;

    private AppCatalogGridViewAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Every call returns a new instance; nothing is shared between callers.
     */
    public static AppCatalogGridViewAdapter_ getInstance_(Context context) {
        return new AppCatalogGridViewAdapter_(context);
    }

    private void init_() {
        this.context = context_;
    }

    /**
     * Replaces the context and reruns init_, so the inherited context field follows the new one.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
