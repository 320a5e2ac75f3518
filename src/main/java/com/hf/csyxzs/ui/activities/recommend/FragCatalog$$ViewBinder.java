/*
 * Connects FragCatalog's two view fields to views from the given source: bind looks each one up by
 * id as a required view and casts it to the field's type, and unbind nulls both fields so the
 * target no longer references those views.
 */
package com.hf.csyxzs.ui.activities.recommend;

import android.view.View;

import butterknife.ButterKnife;

import com.hf.csyxzs.R;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class FragCatalog$$ViewBinder<T extends FragCatalog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    view = finder.findRequiredView(source, R.id.loading_layout, "field 'loading_layout'");
    target.loading_layout = finder.castView(view, R.id.loading_layout, "field 'loading_layout'");
  }

  @Override
  public void unbind(T target) {
    target.lv = null;
    target.loading_layout = null;
  }
}
