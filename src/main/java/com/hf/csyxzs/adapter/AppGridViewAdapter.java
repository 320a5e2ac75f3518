/*
 * Supplies apps to ListAsGridBaseAdapter through getItemCount and getItemView, which build or
 * reuse an AppGridViewItem for each position and bind it. Recommendations, a parent pager and a
 * parent view are held via setters for callers. As with the other adapters, replacing the app list
 * does not refresh anything by itself.
 */
package com.hf.csyxzs.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppRecommend;
import com.hf.csyxzs.ui.ListAsGridBaseAdapter;
import com.hf.csyxzs.viewholder.AppGridViewItem;
import com.hf.csyxzs.viewholder.AppGridViewItem_;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class AppGridViewAdapter extends ListAsGridBaseAdapter {
	@RootContext
	Context context;

	private List<App> apps;
	
	private List<AppRecommend> recommends;	
	
	private ViewPager parentPager;
	
	private ViewGroup parentAdapterView;
	
	/**
	 * The context is passed up to ListAsGridBaseAdapter.
	 */
	public AppGridViewAdapter(Context ctx){
		super(ctx);
	}
	
	public List<App> getApps(){
		return apps;
	}
	
	public void setApps(List<App> apps){
		this.apps = apps;
	}
	
	public List<AppRecommend> getRecommends(){
		return recommends;
	}
	
	public void setRecommends(List<AppRecommend> recommends){
		this.recommends = recommends;
	}

	@Override
	public Object getItem(int i) {
		return apps.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}
	
	public void setParentPager(ViewPager pager){
		parentPager = pager;
	}
	
	public void setParentAdapterView(ViewGroup adapterView){
		parentAdapterView = adapterView;
	}

	@Override
	public int getItemCount() {
		// A null app list counts as zero items.
		return apps == null ? 0 : apps.size();
	}

	@Override
	protected View getItemView(int i, View view, ViewGroup viewGroup) {
		AppGridViewItem holder;
		if (view == null) {
			holder = AppGridViewItem_.build(context);
		} else {
			// A recycled view is assumed to be an AppGridViewItem.
			holder = (AppGridViewItem) view;
		}

		// Binds with the app and its index in the apps list.
		holder.bindData(apps.get(i), i);
		return holder;
	}
}
