/*
 * Connects the featured header's notice area, ad pager and button row to its fields, and routes
 * clicks on five buttons to the header's navigation methods. Each click passes through a
 * debouncing listener, so a second click that arrives before the main thread's next pass is
 * dropped and a double tap starts one screen. Unbind clears only the three fields.
 */
package com.hf.csyxzs.ui.activities.recommend;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.hf.csyxzs.R;

public class FragFeatured$FeatureHeader2$$ViewBinder<T extends FragFeatured.FeatureHeader2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_notice, "field 'll_notice'");
    target.ll_notice = finder.castView(view, R.id.ll_notice, "field 'll_notice'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.ll_buttons, "field 'llButtons'");
    target.llButtons = finder.castView(view, R.id.ll_buttons, "field 'llButtons'");
    // The description names the method, so a missing button fails with the name of the handler
    // that needed it.
    view = finder.findRequiredView(source, R.id.btn_recent, "method 'recent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.recent();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_bt, "method 'bt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.bt();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_crack, "method 'crack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.crack();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_single, "method 'single'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.single();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_search, "method 'search'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.search();
      }
    });
  }

  /**
   * Click listeners set in bind stay on their views; only the field references are cleared here.
   */
  @Override public void unbind(T target) {
    target.ll_notice = null;
    target.pager = null;
    target.llButtons = null;
  }
}
