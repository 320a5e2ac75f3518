/*
 * Binds the detail fragment's annotated view fields and click handler for ButterKnife. bind looks
 * up each required view in the source by resource id, casts it to the field's type and assigns it,
 * then wires the random button. unbind clears the same eight fields afterwards, so bind must run
 * before the fragment reads them and they are null again after unbind.
 */
package com.hf.csyxzs.ui.activities.app;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.hf.csyxzs.R;

public class FragAppDetail$$ViewBinder<T extends FragAppDetail> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is absent from the
        // source, so every one of these views must exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.loading_layout, "field 'loading_layout'");
        target.loading_layout = finder.castView(view, R.id.loading_layout, "field 'loading_layout'");
        view = finder.findRequiredView(source, R.id.tagview, "field 'tagview'");
        target.tagview = finder.castView(view, R.id.tagview, "field 'tagview'");
        view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
        target.pager = finder.castView(view, R.id.pager, "field 'pager'");
        view = finder.findRequiredView(source, R.id.install_loading_layout, "field 'installLoadingLayout'");
        target.installLoadingLayout = finder.castView(view, R.id.install_loading_layout, "field 'installLoadingLayout'");
        view = finder.findRequiredView(source, R.id.install_recycler_view, "field 'installRecyclerView'");
        target.installRecyclerView = finder.castView(view, R.id.install_recycler_view, "field 'installRecyclerView'");
        view = finder.findRequiredView(source, R.id.tv_author, "field 'tv_author'");
        target.tv_author = finder.castView(view, R.id.tv_author, "field 'tv_author'");
        view = finder.findRequiredView(source, R.id.tv_update_time, "field 'tv_update_time'");
        target.tv_update_time = finder.castView(view, R.id.tv_update_time, "field 'tv_update_time'");
        view = finder.findRequiredView(source, R.id.tv_version_name, "field 'tvVersionName'");
        target.tvVersionName = finder.castView(view, R.id.tv_version_name, "field 'tvVersionName'");
        view = finder.findRequiredView(source, R.id.btn_random, "method 'random'");
        // DebouncingOnClickListener drops clicks arriving in quick succession, so a fast double
        // tap on the button calls random only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.random();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared here; the click listener set in bind stays on the
        // button view.
        target.loading_layout = null;
        target.tagview = null;
        target.pager = null;
        target.installLoadingLayout = null;
        target.installRecyclerView = null;
        target.tv_author = null;
        target.tv_update_time = null;
        target.tvVersionName = null;
    }
}
