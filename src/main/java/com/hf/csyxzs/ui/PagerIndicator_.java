/*
 * Generated AndroidAnnotations subclass that wires up PagerIndicator's views. On the first
 * onFinishInflate it inflates ui_pageindicator into itself and notifies its listener, which looks
 * up line and tabs and then runs init. It also overrides startLineAnimation so the real animation
 * runs on the UI thread after a 50 ms delay. Instances come from XML inflation or from the static
 * build methods.
 */
package com.hf.csyxzs.ui;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.hf.csyxzs.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PagerIndicator_ extends PagerIndicator implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice when onFinishInflate is called by both build and
     * the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PagerIndicator_(Context context) {
        super(context);
        init_();
    }

    public PagerIndicator_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static PagerIndicator build(Context context) {
        PagerIndicator_ instance = new PagerIndicator_(context);
        // Views created in code are not inflated by the framework, so build triggers
        // onFinishInflate itself.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.ui_pageindicator, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener attaches to the current static notifier, so this
        // instance's notifier is swapped in briefly and the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static PagerIndicator build(Context context, AttributeSet attrs) {
        PagerIndicator_ instance = new PagerIndicator_(context, attrs);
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
        // Both fields must be assigned before init, which reads tabs and line.
        line = (ImageView) hasViews.internalFindViewById(R.id.page_indicator_line);
        tabs = (RadioGroup) hasViews.internalFindViewById(R.id.page_tabs);
        init();
    }

    @Override
    void startLineAnimation(final Animation animation) {
        // Posts the parent's animation start to the UI thread with a 50 ms delay under an empty
        // task id.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PagerIndicator_.super.startLineAnimation(animation);
            }

        }, 50L);

    }
}
