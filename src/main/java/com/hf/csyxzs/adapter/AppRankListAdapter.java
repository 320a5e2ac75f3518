/*
 * Lists apps as AppRankListItem rows, reusing recycled views. Each row is bound with the app, its
 * position and the showRank flag, which is shared by every row. Like the other adapters, setting
 * data does not notify the list.
 */
package com.hf.csyxzs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.viewholder.AppRankListItem;
import com.hf.csyxzs.viewholder.AppRankListItem_;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class AppRankListAdapter extends BaseAdapter {
	@RootContext
	Context context;
    private List<App> apps;
    /**
     * Defaults to showing rank; setShowRank applies to all rows on their next bind.
     */
    private boolean isShowRank = true;
    
    public void setApps(List<App> apps){
    	this.apps = apps;
    }

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return apps == null ? 0 : apps.size();
	}
	
	public void setShowRank(boolean isShow){
		isShowRank = isShow;
	}

	@Override
	public Object getItem(int i) {
		return apps.get(i);
	}

	@Override
	public long getItemId(int i) {
		// All rows share id 0.
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		AppRankListItem holder;
		if (view == null) {
			holder = AppRankListItem_.build(context);
		} else {
			holder = (AppRankListItem) view;
		}
		
		// The position is passed along with the flag, so the row can use it when ranks are shown.
		holder.bind(apps.get(i), i, isShowRank);
		return holder;
	}
}
