/*
 * Binds the list and loading-state views of a FragArticles to its fields by view id, and clears
 * both fields again on unbind.
 */
package com.hf.csyxzs.ui.activities.article;

import android.view.View;

import butterknife.ButterKnife;

import com.hf.csyxzs.R;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class FragArticles$$ViewBinder<T extends FragArticles> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // This is a required lookup, so a layout without this id makes ButterKnife throw and name the
    // field in the error, rather than leave the field null.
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
