/*
 * Binds ActImageGallery's views: it looks up the pager and the page counter by id and wires the
 * back button to target.back() through a debouncing click listener. Each view is looked up as
 * required, so a layout missing one of these ids fails at bind time. unbind clears only the two
 * view fields.
 */
package com.hf.csyxzs.common;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.hf.csyxzs.R;

public class ActImageGallery$$ViewBinder<T extends ActImageGallery> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.tv_page, "field 'tvPage'");
    target.tvPage = finder.castView(view, R.id.tv_page, "field 'tvPage'");
    view = finder.findRequiredView(source, R.id.btn_nav_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override public void unbind(T target) {
    target.pager = null;
    target.tvPage = null;
  }
}
