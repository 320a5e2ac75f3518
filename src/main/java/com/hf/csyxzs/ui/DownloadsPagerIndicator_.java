/*
 * AndroidAnnotations subclass of DownloadsPagerIndicator that inflates its layout, binds the three
 * annotated views, runs init, and posts startLineAnimation to the UI thread. The constructors
 * register the instance with its own notifier. onFinishInflate inflates the layout and fires that
 * notifier, which leads to onViewChanged doing the binding. Instances made in code should come
 * from build, which calls onFinishInflate itself.
 */
package com.hf.csyxzs.ui;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.hf.csyxzs.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DownloadsPagerIndicator_
    extends DownloadsPagerIndicator
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated and bound again if onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DownloadsPagerIndicator_(Context context) {
        super(context);
        init_();
    }

    public DownloadsPagerIndicator_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static DownloadsPagerIndicator build(Context context) {
        DownloadsPagerIndicator_ instance = new DownloadsPagerIndicator_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.ui_downloads_page_indicator, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The instance's own notifier is made current only long enough to register this view as
        // its listener, then the previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static DownloadsPagerIndicator build(Context context, AttributeSet attrs) {
        DownloadsPagerIndicator_ instance = new DownloadsPagerIndicator_(context, attrs);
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
        container = ((ViewGroup) hasViews.internalFindViewById(R.id.container));
        line = ((ImageView) hasViews.internalFindViewById(R.id.page_indicator_line));
        tabs = ((RadioGroup) hasViews.internalFindViewById(R.id.page_tabs));
        init();
    }

    @Override
    void startLineAnimation(final Animation animation) {
        // Runs the parent's startLineAnimation on the UI thread after 50 milliseconds, matching
        // the @UiThread delay; the empty string is the task id.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DownloadsPagerIndicator_.super.startLineAnimation(animation);
            }

        }
        , 50);
    }

}
