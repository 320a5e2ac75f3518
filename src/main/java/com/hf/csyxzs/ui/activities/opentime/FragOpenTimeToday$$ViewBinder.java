/*
 * Wires the two views that FragOpenTimeToday binds with @Bind, looking each up by id in source,
 * casting it to the field's type and assigning it to the target; a required view that is absent
 * stops the bind.
 */
package com.hf.csyxzs.ui.activities.opentime;

import android.view.View;

import butterknife.ButterKnife;

import com.hf.csyxzs.R;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class FragOpenTimeToday$$ViewBinder<T extends FragOpenTimeToday> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    view = finder.findRequiredView(source, R.id.loading_layout, "field 'loading_layout'");
    target.loading_layout = finder.castView(view, R.id.loading_layout, "field 'loading_layout'");
  }

  /**
   * Clears both view fields so the fragment stops holding views after they are unbound.
   */
  @Override
  public void unbind(T target) {
    target.lv = null;
    target.loading_layout = null;
  }
}
