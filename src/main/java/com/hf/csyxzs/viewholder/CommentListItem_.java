/*
 * Makes a CommentListItem usable from code: build() constructs it and calls onFinishInflate by
 * hand, which inflates holder_comment_list_item once and then, through the notifier registered in
 * the constructor, calls onViewChanged to assign the nick, content, rating and time views. The
 * class-wide notifier is swapped in only while registering, so this view listens on its own
 * notifier.
 */
package com.hf.csyxzs.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hf.csyxzs.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Concrete CommentListItem: build() inflates holder_comment_list_item into it and binds its views.
 */
public final class CommentListItem_ extends CommentListItem implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice, since onFinishInflate also runs when the view itself comes
     * from XML.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CommentListItem_(Context context) {
        super(context);
        init_();
    }

    public static CommentListItem build(Context context) {
        CommentListItem_ instance = new CommentListItem_(context);
        // Called here because no layout inflater creates this view, so nothing else would trigger
        // the inflation.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.holder_comment_list_item, this);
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
        // Runs after inflation; an id missing from the layout leaves its field null.
        nickView = (TextView) hasViews.internalFindViewById(R.id.list_nick);
        contentView = (TextView) hasViews.internalFindViewById(R.id.list_content);
        ratingBar = (RatingBar) hasViews.internalFindViewById(R.id.list_rating);
        timeView = (TextView) hasViews.internalFindViewById(R.id.list_time);
    }

}
