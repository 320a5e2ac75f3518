/*
 * Serves AppCatalog entries to a grid, building or reusing AppCatalogGridViewItem views and
 * binding each catalog with its position. setCatalogs only swaps the list reference, so the grid
 * refreshes only when the adapter is notified.
 */
package com.hf.csyxzs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hf.csyxzs.bean.AppCatalog;
import com.hf.csyxzs.viewholder.AppCatalogGridViewItem;
import com.hf.csyxzs.viewholder.AppCatalogGridViewItem_;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class AppCatalogGridViewAdapter extends BaseAdapter {
	@RootContext
	Context context;
	private List<AppCatalog> catalogs;

	public List<AppCatalog> getCatalogs() {
		return catalogs;
	}

	public void setCatalogs(List<AppCatalog> catalogs) {
		this.catalogs = catalogs;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still index the list directly.
		return catalogs == null ? 0 : catalogs.size();
	}

	@Override
	public Object getItem(int i) {
		return catalogs.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		AppCatalogGridViewItem holder;
		if (view == null) {
			holder = AppCatalogGridViewItem_.build(context);
		} else {
			// Recycled views are cast directly, which assumes this grid only ever shows these
			// items.
			holder = (AppCatalogGridViewItem) view;
		}
		holder.bind(catalogs.get(i), i);
		return holder;
	}
}
