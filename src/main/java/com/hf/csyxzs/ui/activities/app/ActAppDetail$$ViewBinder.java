/*
 * Connects the post-comment button of an ActAppDetail to its postComment method through
 * ButterKnife: bind looks up the view and installs a click listener, and unbind releases nothing.
 */
package com.hf.csyxzs.ui.activities.app;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.hf.csyxzs.R;

public class ActAppDetail$$ViewBinder<T extends com.hf.csyxzs.ui.activities.app.ActAppDetail> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fails when the layout lacks this id, and the text names the binding in that error.
    view = finder.findRequiredView(source, R.id.btn_post_comment, "method 'postComment'");
    // The debouncing listener drops rapid repeat taps.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.postComment();
        }
      });
  }

  @Override
  public void unbind(T target) {
  }
}
