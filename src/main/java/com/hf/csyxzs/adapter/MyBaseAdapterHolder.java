package com.hf.csyxzs.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A list row that binds one item of a MyBaseAdapter.
 */
public abstract class MyBaseAdapterHolder<T> extends LinearLayout {

    public MyBaseAdapterHolder(Context context) {
        super(context);
    }

    /**
     * Called on every show, also on a reused row, so it must overwrite all it set before.
     */
    public abstract void bind(int position, T data, BaseAdapter adapter);
}
