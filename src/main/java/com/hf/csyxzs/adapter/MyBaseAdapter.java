/*
 * Generic list adapter whose rows are MyBaseAdapterHolder views. A subclass only says how to build
 * a holder; getView builds one when needed and asks it to bind the item at each position.
 */
package com.hf.csyxzs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of items, one holder row per item, reused when the list recycles it.
 */
public abstract class MyBaseAdapter<T, H extends MyBaseAdapterHolder<T>> extends BaseAdapter {

    private final Context context;
    private final List<T> datas;

    public MyBaseAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Must return a new, unbound row; getView calls it only when no recycled view is passed.
     */
    public abstract H getHolder();

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        // The unchecked cast assumes each recycled view came from this adapter's getHolder.
        H holder = convertView == null ? getHolder() : (H) convertView;
        // Besides position and item, the holder receives this adapter itself.
        holder.bind(position, getItem(position), this);
        return holder;
    }
}
