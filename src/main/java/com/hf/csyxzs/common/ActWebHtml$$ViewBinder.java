/*
 * Binds ActWebHtml's views by id and wires its two click handlers through debouncing listeners.
 * The back button view serves both as the tvTitle field and as the trigger for back(), so one
 * TextView shows the title and also closes the screen. The web view, progress bar, indicator and
 * root container are each required. unbind nulls all five fields but leaves the click listeners
 * attached.
 */
package com.hf.csyxzs.common;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.hf.csyxzs.R;

public class ActWebHtml$$ViewBinder<T extends ActWebHtml> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.btn_nav_back, "field 'tvTitle' and method 'back'");
        target.tvTitle = finder.castView(view, R.id.btn_nav_back, "field 'tvTitle'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        view = finder.findRequiredView(source, R.id.web_view, "field 'webView'");
        target.webView = finder.castView(view, R.id.web_view, "field 'webView'");
        view = finder.findRequiredView(source, R.id.pb, "field 'pb'");
        target.pb = finder.castView(view, R.id.pb, "field 'pb'");
        view = finder.findRequiredView(source, R.id.indicator, "field 'indicatorView'");
        target.indicatorView = finder.castView(view, R.id.indicator, "field 'indicatorView'");
        view = finder.findRequiredView(source, R.id.root, "field 'root'");
        target.root = finder.castView(view, R.id.root, "field 'root'");
        // The share button is wired to share() but not kept in a field, so unbind has nothing to
        // clear for it.
        view = finder.findRequiredView(source, R.id.btn_share, "method 'share'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.share();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.tvTitle = null;
        target.webView = null;
        target.pb = null;
        target.indicatorView = null;
        target.root = null;
    }
}
