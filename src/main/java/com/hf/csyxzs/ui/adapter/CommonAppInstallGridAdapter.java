/*
 * Backs a RecyclerView grid with a list of apps, creating each row as an install-grid holder
 * inflated against the parent.
 */
package com.hf.csyxzs.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.ui.viewholders.CommonAppInstallGridViewHolder;

import java.util.List;

public class CommonAppInstallGridAdapter extends RecyclerView.Adapter<CommonAppInstallGridViewHolder> {

    List<App> apps;

    public CommonAppInstallGridAdapter(List<App> apps) {
        this.apps = apps;
    }


    @Override
    public CommonAppInstallGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CommonAppInstallGridViewHolder.create(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(CommonAppInstallGridViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no rows instead of failing.
        return apps == null ? 0 : apps.size();
    }
}
