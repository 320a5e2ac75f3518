/*
 * Subclass of SpecialListHeaderView that inflates the holder_special_header layout into itself,
 * binds four buttons and then calls init(). Each constructor registers the view as a listener on
 * its own notifier. onFinishInflate inflates the layout once and fires that notifier, which runs
 * onViewChanged to look up the buttons. The build methods call onFinishInflate straight away, so
 * views built in code are ready like ones inflated from XML.
 */
package com.hf.csyxzs.viewholder;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.hf.csyxzs.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpecialListHeaderView_
    extends SpecialListHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes sure the layout is inflated at most once, even if onFinishInflate is reached through
     * build and again through the framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpecialListHeaderView_(Context context) {
        super(context);
        init_();
    }

    public SpecialListHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SpecialListHeaderView build(Context context) {
        SpecialListHeaderView_ instance = new SpecialListHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.holder_special_header, this);
            // Runs only after inflate, so the lookups in onViewChanged find the child views that
            // were just added to this view.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener is static and adds to whichever notifier is current.
        // Swapping in this instance's notifier and then restoring the previous one means the
        // listener goes only to this view, and the caller's notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SpecialListHeaderView build(Context context, AttributeSet attrs) {
        SpecialListHeaderView_ instance = new SpecialListHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is used.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        top1 = ((Button) hasViews.internalFindViewById(R.id.btn_speical_top_1));
        top2 = ((Button) hasViews.internalFindViewById(R.id.btn_speical_top_2));
        top3 = ((Button) hasViews.internalFindViewById(R.id.btn_speical_top_3));
        top4 = ((Button) hasViews.internalFindViewById(R.id.btn_speical_top_4));
        // init() runs only after all four button fields have been assigned.
        init();
    }

}
