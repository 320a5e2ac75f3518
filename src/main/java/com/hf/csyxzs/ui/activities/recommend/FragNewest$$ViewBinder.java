/*
 * Binds the list and loading layout views that a FragNewest needs, each looked up by id in the
 * source with findRequiredView and cast to its field type, and nulls both fields again on unbind.
 */
package com.hf.csyxzs.ui.activities.recommend;

import android.view.View;

import butterknife.ButterKnife;

import com.hf.csyxzs.R;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class FragNewest$$ViewBinder<T extends FragNewest> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    view = finder.findRequiredView(source, R.id.loading_layout, "field 'loading_layout'");
    target.loading_layout = finder.castView(view, R.id.loading_layout, "field 'loading_layout'");
  }

  /**
   * Clears both references so the fragment no longer holds the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.lv = null;
    target.loading_layout = null;
  }
}
