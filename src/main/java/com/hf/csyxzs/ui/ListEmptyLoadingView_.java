/*
 * AndroidAnnotations subclass of ListEmptyLoadingView that calls init once the view finishes
 * inflating. No layout is inflated here, so onViewChanged binds nothing and only runs init. Each
 * of the three constructors registers the instance with its own notifier, and each build overload
 * creates an instance and calls onFinishInflate on it.
 */
package com.hf.csyxzs.ui;

import android.view.View;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class ListEmptyLoadingView_
    extends ListEmptyLoadingView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ListEmptyLoadingView_(Context context) {
        super(context);
        init_();
    }

    public ListEmptyLoadingView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ListEmptyLoadingView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ListEmptyLoadingView build(Context context) {
        ListEmptyLoadingView_ instance = new ListEmptyLoadingView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Only the first call fires the notifier, so init runs once per instance.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is restored right after registering, so only this instance's
        // notifier holds this view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ListEmptyLoadingView build(Context context, AttributeSet attrs, int defStyle) {
        ListEmptyLoadingView_ instance = new ListEmptyLoadingView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static ListEmptyLoadingView build(Context context, AttributeSet attrs) {
        ListEmptyLoadingView_ instance = new ListEmptyLoadingView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Looks up views among this view's own children when the notifier asks for them.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        init();
    }

}
