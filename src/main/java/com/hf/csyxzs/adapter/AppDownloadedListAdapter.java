/*
 * Lists downloaded apps with DownloadedAppListItem views, reusing recycled rows. Each row is bound
 * with the app, its position and this adapter. setApps only swaps the reference, so the list
 * refreshes when the adapter is notified.
 */
package com.hf.csyxzs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.viewholder.DownloadedAppListItem;
import com.hf.csyxzs.viewholder.DownloadedAppListItem_;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class AppDownloadedListAdapter extends BaseAdapter {
	@RootContext
	Context context;

	private List<App> apps;
	
	public void setApps(List<App> apps){
		this.apps = apps;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getItem(int i) {
		return apps.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		DownloadedAppListItem holder;
		if (view == null) {
			holder = DownloadedAppListItem_.build(context);
		} else {
			holder = (DownloadedAppListItem) view;
		}
		
		// Passes the adapter itself so the row item can refer back to it.
		holder.bind(apps.get(i), i, this);
		return holder;
	}
}
