/*
 * Implements every XRecyclerView loading callback as empty; subclasses override only the ones they
 * handle.
 */
package com.hf.csyxzs.ui.widgets;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class SimpleLoadingListener
        implements XRecyclerView.LoadingListener {

    public SimpleLoadingListener() {
        super();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onFooterErrorReloading() {

    }
}
