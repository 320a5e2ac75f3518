/*
 * Subclass of AppDetailBottomToolBar that inflates its layout, binds the annotated view fields,
 * wires four click listeners and then calls init. Each constructor registers this instance with
 * its own OnViewChangedNotifier. onFinishInflate inflates the layout once and fires that notifier,
 * which calls onViewChanged with this view as the source of views. The static build methods
 * construct an instance and call onFinishInflate directly, for views made in code rather than from
 * XML.
 */
package com.hf.csyxzs.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hf.csyxzs.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class AppDetailBottomToolBar_
        extends AppDetailBottomToolBar
        implements HasViews, OnViewChangedListener {

    /**
     * Ensures repeated onFinishInflate calls inflate and notify only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AppDetailBottomToolBar_(Context context) {
        super(context);
        init_();
    }

    public AppDetailBottomToolBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AppDetailBottomToolBar_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static AppDetailBottomToolBar build(Context context) {
        AppDetailBottomToolBar_ instance = new AppDetailBottomToolBar_(context);
        // A view built in code gets no inflate callback from LayoutInflater, so build triggers it
        // itself to inflate children and bind fields.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates the layout with this view as the parent, so the children become its own.
            inflate(getContext(), R.layout.ui_app_detail_download_button, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier only for the registration and then restores the
        // previous one, so the listener is attached to this view's notifier and no other.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static AppDetailBottomToolBar build(Context context, AttributeSet attrs, int defStyle) {
        AppDetailBottomToolBar_ instance = new AppDetailBottomToolBar_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static AppDetailBottomToolBar build(Context context, AttributeSet attrs) {
        AppDetailBottomToolBar_ instance = new AppDetailBottomToolBar_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller chooses the view type, and a wrong type fails with
        // ClassCastException where the result is used.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are filled here before any click listener is set; an id missing from the layout
        // leaves its field null.
        downloadedContainer = (ViewGroup) hasViews.internalFindViewById(R.id.downloaded_container);
        downloadingContainer = (ViewGroup) hasViews.internalFindViewById(R.id.downloading_container);
        progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progress_bar);
        percentView = (TextView) hasViews.internalFindViewById(R.id.text_percent);
        btnDownload = (Button) hasViews.internalFindViewById(R.id.btn_download_red);
        btnStartOrPause = (Button) hasViews.internalFindViewById(R.id.btn_start_or_pause);
        {
            View view = hasViews.internalFindViewById(R.id.btn_back_bottom);
            // Each listener is attached only if its view exists in the inflated layout.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppDetailBottomToolBar_.this.back();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btn_start_or_pause);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppDetailBottomToolBar_.this.startOrPause();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btn_download_red);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppDetailBottomToolBar_.this.download();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btn_delete);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppDetailBottomToolBar_.this.delete();
                    }
                });
            }
        }
        // init runs last because it uses downloadingContainer and progressBar, which are only set
        // above.
        init();
    }
}
