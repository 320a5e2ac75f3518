/*
 * AndroidAnnotations subclass of FootLoadingView that inflates the footer layout, binds its text
 * and progress views, then calls init. The constructors register the view with a private notifier.
 * onFinishInflate inflates the layout once and fires that notifier, which reaches onViewChanged;
 * build does the same for views created in code.
 */
package com.hf.csyxzs.ui;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hf.csyxzs.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FootLoadingView_
    extends FootLoadingView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FootLoadingView_(Context context) {
        super(context);
        init_();
    }

    public FootLoadingView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Views made in code must come from build, because only build calls onFinishInflate for them.
     */
    public static FootLoadingView build(Context context) {
        FootLoadingView_ instance = new FootLoadingView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps repeated onFinishInflate calls from inflating the layout and running init
        // again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.ui_foot_loading, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The view's own notifier is swapped in only while registering, so the registration lands
        // on this instance and not on whichever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FootLoadingView build(Context context, AttributeSet attrs) {
        FootLoadingView_ instance = new FootLoadingView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        textLoading = ((TextView) hasViews.internalFindViewById(R.id.text_loading));
        pb = ((ProgressBar) hasViews.internalFindViewById(R.id.pb));
        init();
    }

}
