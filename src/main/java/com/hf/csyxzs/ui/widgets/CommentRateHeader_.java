/*
 * Subclass of CommentRateHeader that does its view work. The constructor registers this object
 * with its own notifier. build then calls onFinishInflate, which inflates the layout once and
 * fires the notifier, and that leads to onViewChanged. onViewChanged looks up each view by id,
 * fills the annotated fields and the two lists, and calls init last. The call order is
 * constructor, onFinishInflate, onViewChanged, init, and init needs the fields set before it runs.
 */
package com.hf.csyxzs.ui.widgets;

import android.view.View;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.ui.widgets.loading.NoChildLoadingLayout;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommentRateHeader_
    extends CommentRateHeader
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a second onFinishInflate call from inflating the layout and binding the fields again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier whose only listener, registered in init_, is this object.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CommentRateHeader_(Context context, App app) {
        super(context, app);
        init_();
    }

    /**
     * The entry point for building a header: construction registers the listener, and the explicit
     * onFinishInflate triggers inflation, binding and init before the instance is returned.
     */
    public static CommentRateHeader build(Context context, App app) {
        CommentRateHeader_ instance = new CommentRateHeader_(context, app);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates with this as the root, so the layout's children become children of this
            // header.
            inflate(getContext(), R.layout.widget_comment_rate_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current just long enough to register the listener, then
        // restores the previous one so other registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged; it searches this header's own view tree.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned from the freshly inflated tree and are null for ids the layout
        // lacks.
        tvAvgRate = ((TextView) hasViews.internalFindViewById(R.id.tv_avg_rate));
        tvTotalStars = ((TextView) hasViews.internalFindViewById(R.id.tv_total_stars));
        rb = ((RatingBar) hasViews.internalFindViewById(R.id.rb));
        loadingLayout = ((NoChildLoadingLayout) hasViews.internalFindViewById(R.id.loading_layout));
        {
            ArrayList<TextView> list_tvs = new ArrayList<TextView>();
            TextView view_tv_rate_1 = ((TextView) hasViews.internalFindViewById(R.id.tv_rate_1));
            TextView view_tv_rate_2 = ((TextView) hasViews.internalFindViewById(R.id.tv_rate_2));
            TextView view_tv_rate_3 = ((TextView) hasViews.internalFindViewById(R.id.tv_rate_3));
            TextView view_tv_rate_4 = ((TextView) hasViews.internalFindViewById(R.id.tv_rate_4));
            TextView view_tv_rate_5 = ((TextView) hasViews.internalFindViewById(R.id.tv_rate_5));
            {
                ArrayList<ProgressBar> list_pbs = new ArrayList<ProgressBar>();
                ProgressBar view_pb_rate_1 = ((ProgressBar) hasViews.internalFindViewById(R.id.pb_rate_1));
                ProgressBar view_pb_rate_2 = ((ProgressBar) hasViews.internalFindViewById(R.id.pb_rate_2));
                ProgressBar view_pb_rate_3 = ((ProgressBar) hasViews.internalFindViewById(R.id.pb_rate_3));
                ProgressBar view_pb_rate_4 = ((ProgressBar) hasViews.internalFindViewById(R.id.pb_rate_4));
                ProgressBar view_pb_rate_5 = ((ProgressBar) hasViews.internalFindViewById(R.id.pb_rate_5));
                // Only views found are added, so a layout missing an id gives a list shorter than
                // five; init indexes tvs by the pbs count.
                if (view_tv_rate_1 != null) {
                    list_tvs.add(view_tv_rate_1);
                }
                if (view_tv_rate_2 != null) {
                    list_tvs.add(view_tv_rate_2);
                }
                if (view_tv_rate_3 != null) {
                    list_tvs.add(view_tv_rate_3);
                }
                if (view_tv_rate_4 != null) {
                    list_tvs.add(view_tv_rate_4);
                }
                if (view_tv_rate_5 != null) {
                    list_tvs.add(view_tv_rate_5);
                }
                tvs = list_tvs;
                if (view_pb_rate_1 != null) {
                    list_pbs.add(view_pb_rate_1);
                }
                if (view_pb_rate_2 != null) {
                    list_pbs.add(view_pb_rate_2);
                }
                if (view_pb_rate_3 != null) {
                    list_pbs.add(view_pb_rate_3);
                }
                if (view_pb_rate_4 != null) {
                    list_pbs.add(view_pb_rate_4);
                }
                if (view_pb_rate_5 != null) {
                    list_pbs.add(view_pb_rate_5);
                }
                pbs = list_pbs;
            }
        }
        // Runs last, once every field and list has been assigned.
        init();
    }

}
