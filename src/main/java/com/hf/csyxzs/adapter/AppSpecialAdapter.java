/*
 * Feeds a list with one SpecialItemViewHolder row per topic. The row view is the holder itself, so
 * a recycled view is cast back and rebound rather than built again.
 */
package com.hf.csyxzs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hf.csyxzs.bean.AppSpecial;
import com.hf.csyxzs.viewholder.SpecialItemViewHolder;
import com.hf.csyxzs.viewholder.SpecialItemViewHolder_;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Rows of specials, a banner and a title each.
 */
@EBean
public class AppSpecialAdapter extends BaseAdapter {
    /**
     * Assigned by the generated AppSpecialAdapter_ as it is built, so an adapter made through
     * getInstance_ has a context before getView runs.
     */
    @RootContext
    Context context;

    private List<AppSpecial> specials;

    public void setSpecials(List<AppSpecial> specials) {
        this.specials = specials;
    }

    @Override
    public int getCount() {
        // Zero rows while no list has been set.
        return specials == null ? 0 : specials.size();
    }

    @Override
    public AppSpecial getItem(int i) {
        return specials.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is built only when no recycled view is passed; each row receives the topic and
        // its position.
        SpecialItemViewHolder holder = view == null ? SpecialItemViewHolder_.build(context) : (SpecialItemViewHolder) view;
        holder.bind(specials.get(i), i);
        return holder;
    }
}
