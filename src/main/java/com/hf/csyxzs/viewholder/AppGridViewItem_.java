/*
 * Concrete AppGridViewItem that inflates holder_app_grid_item into itself and then fills the
 * annotated child fields. Create it with build(context): the constructor registers the instance
 * with its own notifier, and the explicit onFinishInflate call then inflates the layout once and
 * has that notifier call onViewChanged, which looks up each child by id. bindData may only run
 * after build returns, since every view field is null until then.
 */
package com.hf.csyxzs.viewholder;

import android.view.View;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.ui.AppGridDownloadButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppGridViewItem_ extends AppGridViewItem implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so any later call skips inflation and does not add a second
     * copy of the layout.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AppGridViewItem_(Context context) {
        super(context);
        init_();
    }

    public static AppGridViewItem build(Context context) {
        AppGridViewItem_ instance = new AppGridViewItem_(context);
        // Called by hand because a view made with new is not inflated from XML, so nothing else
        // would trigger inflation and field binding.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.holder_app_grid_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static register call adds to whichever notifier is current, so this instance's
        // notifier is swapped in, the listener added, and the previous notifier put back, leaving
        // any outer registration untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller assigns to must match the view with that id, or a
        // ClassCastException arises at the assignment.
        return (T) findViewById(id);
    }

    /**
     * Runs once after inflation; an id missing from the layout leaves its field null.
     */
    public void onViewChanged(HasViews hasViews) {
        img = (ImageView) hasViews.internalFindViewById(R.id.list_img);
        container = (ViewGroup) hasViews.internalFindViewById(R.id.list_container);
        nameView = (TextView) hasViews.internalFindViewById(R.id.list_name);
        ratingBar = (RatingBar) hasViews.internalFindViewById(R.id.list_rating);
        fileSizeView = (TextView) hasViews.internalFindViewById(R.id.list_file_size);
        btnDownload = (AppGridDownloadButton) hasViews.internalFindViewById(R.id.list_download);
    }

}
