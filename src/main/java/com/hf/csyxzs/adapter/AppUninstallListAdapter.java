/*
 * Lists installed packages as AppUninstallListItem rows. Each row view is its own holder, so a
 * recycled row is cast back and bound to another PackageInfo.
 */
package com.hf.csyxzs.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hf.csyxzs.viewholder.AppUninstallListItem;
import com.hf.csyxzs.viewholder.AppUninstallListItem_;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Rows of installed packages, each with its uninstall button.
 */
@EBean
public class AppUninstallListAdapter extends BaseAdapter {
    /**
     * Filled in by the generated AppUninstallListAdapter_ on creation, so instances from
     * getInstance_ have it when getView builds rows.
     */
    @RootContext
    Context context;

    private List<PackageInfo> packageInfos;

    public void setPackageInfos(List<PackageInfo> packageInfos) {
        this.packageInfos = packageInfos;
    }

    @Override
    public int getCount() {
        // Zero rows until setPackageInfos gives a non-null list.
        return packageInfos == null ? 0 : packageInfos.size();
    }

    @Override
    public PackageInfo getItem(int i) {
        return packageInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so an item's id changes when the list order changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Unlike the comment and topic rows, bind here gets only the package, not its position.
        AppUninstallListItem holder = view == null ? AppUninstallListItem_.build(context) : (AppUninstallListItem) view;
        holder.bind(packageInfos.get(i));
        return holder;
    }
}
