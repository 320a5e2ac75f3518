/*
 * Binds the two views FragGifts reads from its inflated layout. bind looks up each id as a
 * required view and casts it into the matching field, and unbind sets both fields back to null so
 * the target stops holding those views.
 */
package com.hf.csyxzs.ui.activities.gift;

import android.view.View;

import butterknife.ButterKnife;

import com.hf.csyxzs.R;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class FragGifts$$ViewBinder<T extends FragGifts> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    view = finder.findRequiredView(source, R.id.loading_layout, "field 'loading_layout'");
    target.loading_layout = finder.castView(view, R.id.loading_layout, "field 'loading_layout'");
  }

  @Override public void unbind(T target) {
    target.lv = null;
    target.loading_layout = null;
  }
}
