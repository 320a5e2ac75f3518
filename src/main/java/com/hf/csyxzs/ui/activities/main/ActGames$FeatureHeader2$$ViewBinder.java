/*
 * Binds the three header views of FeatureHeader2 from a source view by resource id and clears them
 * again on unbind. ButterKnife throws when any id is missing, so the header's layout must contain
 * all three before bind runs. Bind must happen before the header reads these fields.
 */
package com.hf.csyxzs.ui.activities.main;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.hf.csyxzs.R;
import com.zanlabs.widget.infiniteviewpager.InfiniteViewPager;

public class ActGames$FeatureHeader2$$ViewBinder<T extends ActGames.FeatureHeader2> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_notice, "field 'll_notice'");
    target.ll_notice = finder.castView(view, R.id.ll_notice, "field 'll_notice'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.ll_buttons, "field 'llButtons'");
    target.llButtons = finder.castView(view, R.id.ll_buttons, "field 'llButtons'");
  }

  /**
   * Nulls every bound field so the header no longer holds the views after unbind.
   */
  @Override
  public void unbind(T target) {
    target.ll_notice = null;
    target.pager = null;
    target.llButtons = null;
  }
}
