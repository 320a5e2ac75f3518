/*
 * ButterKnife binder for the rating header. bind looks up each required view in the source and
 * casts it into the header's fields, and unbind nulls every one of those fields. The header's init
 * calls ButterKnife.bind(this) right after inflating its layout, so every id used here must exist
 * in that layout, or findRequiredView throws.
 */
package com.hf.csyxzs.ui.activities.app;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.hf.csyxzs.R;

public class FragAppComments$Header$$ViewBinder<T extends com.hf.csyxzs.ui.activities.app.FragAppComments.Header> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_avg_rate, "field 'tvAvgRate'");
    target.tvAvgRate = finder.castView(view, R.id.tv_avg_rate, "field 'tvAvgRate'");
    view = finder.findRequiredView(source, R.id.tv_total_stars, "field 'tvTotalStars'");
    target.tvTotalStars = finder.castView(view, R.id.tv_total_stars, "field 'tvTotalStars'");
    view = finder.findRequiredView(source, R.id.rb, "field 'rb'");
    target.rb = finder.castView(view, R.id.rb, "field 'rb'");
    view = finder.findRequiredView(source, R.id.loading_layout, "field 'loadingLayout'");
    target.loadingLayout = finder.castView(view, R.id.loading_layout, "field 'loadingLayout'");
    // The list is built in rating order 1 to 5, so index i holds the text for i+1 stars. The
    // header's loop relies on this order and on both lists having the same size.
    target.tvs = ButterKnife.Finder.listOf(
        finder.<TextView>findRequiredView(source, R.id.tv_rate_1, "field 'tvs'"), 
        finder.<TextView>findRequiredView(source, R.id.tv_rate_2, "field 'tvs'"), 
        finder.<TextView>findRequiredView(source, R.id.tv_rate_3, "field 'tvs'"), 
        finder.<TextView>findRequiredView(source, R.id.tv_rate_4, "field 'tvs'"), 
        finder.<TextView>findRequiredView(source, R.id.tv_rate_5, "field 'tvs'"));
    // Same order as tvs: index i is the bar for i+1 stars, paired with the text at the same index.
    target.pbs = ButterKnife.Finder.listOf(
        finder.<ProgressBar>findRequiredView(source, R.id.pb_rate_1, "field 'pbs'"), 
        finder.<ProgressBar>findRequiredView(source, R.id.pb_rate_2, "field 'pbs'"), 
        finder.<ProgressBar>findRequiredView(source, R.id.pb_rate_3, "field 'pbs'"), 
        finder.<ProgressBar>findRequiredView(source, R.id.pb_rate_4, "field 'pbs'"), 
        finder.<ProgressBar>findRequiredView(source, R.id.pb_rate_5, "field 'pbs'"));
  }

  @Override
  public void unbind(T target) {
    target.tvAvgRate = null;
    target.tvTotalStars = null;
    target.rb = null;
    target.loadingLayout = null;
    target.tvs = null;
    target.pbs = null;
  }
}
