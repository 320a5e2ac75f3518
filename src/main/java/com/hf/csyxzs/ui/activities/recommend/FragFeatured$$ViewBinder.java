/*
 * Wires the featured fragment's loading layout and list into its fields by view ID, and clears
 * both fields again on unbind.
 */
package com.hf.csyxzs.ui.activities.recommend;

import android.view.View;

import butterknife.ButterKnife;

import com.hf.csyxzs.R;

public class FragFeatured$$ViewBinder<T extends FragFeatured> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fails with this field description in its message if the ID is absent from source.
    view = finder.findRequiredView(source, R.id.loading_layout, "field 'loading_layout'");
    target.loading_layout = finder.castView(view, R.id.loading_layout, "field 'loading_layout'");
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
  }

  @Override public void unbind(T target) {
    target.loading_layout = null;
    target.lv = null;
  }
}
