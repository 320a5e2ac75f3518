/*
 * Makes an AppRecommendHeaderView usable from code: build() constructs it and calls
 * onFinishInflate by hand, which inflates holder_app_recommend_header once and then, through the
 * notifier registered in the constructor, calls onViewChanged to assign the pager and page
 * indicator and run init(). The class-wide notifier is swapped in only while registering, so this
 * view listens on its own notifier.
 */
package com.hf.csyxzs.viewholder;

import android.content.Context;
import android.view.View;

import com.hf.csyxzs.ui.ChildViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import com.hf.csyxzs.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Concrete AppRecommendHeaderView: build() inflates holder_app_recommend_header into it and binds its views.
 */
public final class AppRecommendHeaderView_ extends AppRecommendHeaderView implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice, since onFinishInflate also runs when the view itself comes
     * from XML.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AppRecommendHeaderView_(Context context) {
        super(context);
        init_();
    }

    public static AppRecommendHeaderView build(Context context) {
        AppRecommendHeaderView_ instance = new AppRecommendHeaderView_(context);
        // Called here because no layout inflater creates this view, so nothing else would trigger
        // the inflation.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.holder_app_recommend_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier returns the notifier that was current, which is restored right after so
        // that other views being built keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type must match the view with that id, or a
        // ClassCastException follows where the result is assigned.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pager = (ChildViewPager) hasViews.internalFindViewById(R.id.pager);
        circlePageIndicator = (CirclePageIndicator) hasViews.internalFindViewById(R.id.indicator);
        // init() runs only after both fields are set, so it can rely on the pager and indicator
        // being bound.
        init();
    }

}
