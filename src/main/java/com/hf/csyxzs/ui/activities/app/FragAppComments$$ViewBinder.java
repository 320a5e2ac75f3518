/*
 * ButterKnife binder for the comments fragment: bind finds the required R.id.lv view in the source
 * and casts it into the target field, and unbind sets that field back to null.
 */
package com.hf.csyxzs.ui.activities.app;

import android.view.View;

import butterknife.ButterKnife;

import com.hf.csyxzs.R;

public class FragAppComments$$ViewBinder<T extends com.hf.csyxzs.ui.activities.app.FragAppComments> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
  }

  @Override
  public void unbind(T target) {
    target.lv = null;
  }
}
