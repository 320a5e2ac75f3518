/*
 * Binds the lv, loadingLayout and btnNavBack fields of an ActTagApps to the views with matching
 * ids in source, and sets them back to null in unbind.
 */
package com.hf.csyxzs.ui.activities.app;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.hf.csyxzs.R;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class ActTagApps$$ViewBinder<T extends ActTagApps> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error naming the field, given as the last argument, when
        // no view has that id; castView then casts the view to the field's type.
        view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
        target.lv = finder.castView(view, R.id.lv, "field 'lv'");
        view = finder.findRequiredView(source, R.id.loading_layout, "field 'loadingLayout'");
        target.loadingLayout = finder.castView(view, R.id.loading_layout, "field 'loadingLayout'");
        view = finder.findRequiredView(source, R.id.btn_nav_back, "field 'btnNavBack'");
        target.btnNavBack = finder.castView(view, R.id.btn_nav_back, "field 'btnNavBack'");
    }

    @Override public void unbind(T target) {
        // After unbind the target's view fields are null, so any later use of them sees null.
        target.lv = null;
        target.loadingLayout = null;
        target.btnNavBack = null;
    }
}
