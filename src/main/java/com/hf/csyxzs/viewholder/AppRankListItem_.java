/*
 * Concrete AppRankListItem that inflates holder_app_rank_item into itself and fills its six
 * annotated view fields. build(context) is the entry point: the constructor registers the instance
 * with its private notifier, onFinishInflate inflates and fires that notifier, and onViewChanged
 * assigns each field by id. bind is usable only once build has returned.
 */
package com.hf.csyxzs.viewholder;

import android.view.View;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.ui.AppListDownloadButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppRankListItem_ extends AppRankListItem implements HasViews, OnViewChangedListener {

    /**
     * Makes inflation happen once per instance, even when onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AppRankListItem_(Context context) {
        super(context);
        init_();
    }

    public static AppRankListItem build(Context context) {
        AppRankListItem_ instance = new AppRankListItem_(context);
        // Needed because a view created with new is not inflated from XML, so inflation and field
        // lookup would never happen otherwise.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.holder_app_rank_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Briefly makes this instance's notifier the current one so the static register call
        // reaches it, then puts back the notifier that was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The found view is cast to whatever type the caller expects, without a check.
        return (T) findViewById(id);
    }

    /**
     * Lookups go through hasViews.internalFindViewById, which for this view is its own
     * findViewById; each cast must match the view type in the layout.
     */
    public void onViewChanged(HasViews hasViews) {
        rankView = (ImageView) hasViews.internalFindViewById(R.id.list_rank);
        nameView = (TextView) hasViews.internalFindViewById(R.id.list_name);
        ratingBar = (RatingBar) hasViews.internalFindViewById(R.id.list_rating);
        imgView = (ImageView) hasViews.internalFindViewById(R.id.list_img);
        descView = (TextView) hasViews.internalFindViewById(R.id.list_desc);
        btnDownload = (AppListDownloadButton) hasViews.internalFindViewById(R.id.btn_list_download);
    }

}
