/*
 * Looks up FragCrackApps' loading_layout and lv by id in source and casts each one to its field's
 * type. findRequiredView fails if either view is absent. unbind nulls both fields so the fragment
 * keeps no views afterwards.
 */
package com.hf.csyxzs.ui.activities.crack;

import android.view.View;

import butterknife.ButterKnife;

import com.hf.csyxzs.R;

public class FragCrackApps$$ViewBinder<T extends com.hf.csyxzs.ui.activities.crack.FragCrackApps> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading_layout, "field 'loading_layout'");
    target.loading_layout = finder.castView(view, R.id.loading_layout, "field 'loading_layout'");
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
  }

  @Override
  public void unbind(T target) {
    target.loading_layout = null;
    target.lv = null;
  }
}
