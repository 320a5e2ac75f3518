/*
 * Wraps exactly one child declared in XML and switches between showing it and a vertical
 * placeholder that holds optional loading, empty and error views. After inflation, onFinishInflate
 * records that child as the content and appends the placeholder as a second child. The set*View
 * methods put views into the placeholder, and the show* methods go through changeStatus, which
 * makes either the content or the placeholder GONE and leaves only the view for the chosen state
 * visible. Both the setters and the show methods need onFinishInflate to have run first, because
 * placeView and contentView are only assigned there.
 */
package com.hf.csyxzs.ui.widgets.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class LoadingLayout extends LinearLayout {
    public static final int STATE_SHOW_CONTENT = 1;
    public static final int STATE_SHOW_LOADING = 2;
    public static final int STATE_SHOW_ERROR = 3;
    public static final int STATE_SHOW_EMPTY = 4;

    private View contentView;
    private LinearLayout placeView;

    private View loadingView;
    private View emptyView;
    private View errorView;
    /**
     * Starts as loading, but no visibility is changed until a show method runs, so right after
     * inflation the content and the placeholder are both visible.
     */
    private int state = STATE_SHOW_LOADING;

    private Context context;

    public LoadingLayout(Context context) {
        super(context, null);
        init(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Installs a CommonEmptyView, a CommonNetworkErrorView and a CommonLoadingView through the
     * setters, replacing any views set before; the loading view ends up last in the placeholder.
     */
    public void makeDefaultViews() {
        setEmptyView(new CommonEmptyView(context));
        setErrorView(new CommonNetworkErrorView(context));
        setLoadingView(new CommonLoadingView(context));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Having no child or more than one child in XML fails here, so contentView is the single
        // declared child.
        if (getChildCount() != 1) {
            throw new IllegalStateException("\u5b50\u63a7\u4ef6\u53ea\u80fd\u6709\u4e00\u4e2a");
        }
        //获取contentView
        contentView = getChildAt(0);

        // Match-parent in both directions; changeStatus makes either placeView or contentView GONE
        // in every branch, so the visible one gets the full area.
        placeView = new LinearLayout(getContext());
        placeView.setOrientation(VERTICAL);
        setLp(placeView);
        addView(placeView);
    }

    public LoadingLayout setLoadingView(View view) {
        // Replacing detaches the old loading view from placeView. The new view is appended with
        // MATCH_PARENT params and keeps its own visibility until the next show call, so until then
        // it may be visible alongside the current state view.
        if (loadingView != null) {
            placeView.removeView(loadingView);
        }
        setLp(view);
        placeView.addView(view);
        loadingView = view;
        return this;
    }

    public LoadingLayout setEmptyView(View view) {
        if (emptyView != null) {
            placeView.removeView(emptyView);
        }
        setLp(view);
        placeView.addView(view);
        emptyView = view;
        return this;
    }

    public LoadingLayout setErrorView(View view) {
        if (errorView != null) {
            placeView.removeView(errorView);
        }
        setLp(view);
        placeView.addView(view);
        errorView = view;
        return this;
    }


    public void showContentView() {
        changeStatus(STATE_SHOW_CONTENT);
    }

    public void showLoadingView() {
        changeStatus(STATE_SHOW_LOADING);
    }

    public Boolean isShowContentView() {
        return state == STATE_SHOW_CONTENT;
    }

    public Boolean isShowLoadingView() {
        return !(isShowContentView());
    }

    public void showErrorView() {
        changeStatus(STATE_SHOW_ERROR);
    }

    public void showEmptyView() {
        changeStatus(STATE_SHOW_EMPTY);
    }

    public View getLoadingView() {
        return loadingView;
    }

    public View getErrorView() {
        return errorView;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public int getState() {
        return state;
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Content state hides the placeholder and shows the content. Any other state hides the content
     * and all three placeholder views, then shows only the one for that state. If that slot is
     * null, as with showErrorView before setErrorView, the placeholder is visible but empty.
     */
    private void changeStatus(int state) {
        this.state = state;
        if (state == STATE_SHOW_CONTENT) {
            placeView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        } else {
            placeView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);

            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            View view = null;
            switch (state) {
                case STATE_SHOW_LOADING:
                    view = loadingView;
                    break;
                case STATE_SHOW_ERROR:
                    view = errorView;
                    break;
                case STATE_SHOW_EMPTY:
                    view = emptyView;
                    break;
            }
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setLp(View view) {
        // Overwrites any layout params the view carried with MATCH_PARENT in both directions.
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
    }

    private void setChildLp(View view) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        view.setLayoutParams(lp);
    }
}
