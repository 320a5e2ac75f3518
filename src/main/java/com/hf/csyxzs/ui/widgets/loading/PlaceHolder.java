/*
 * Abstract vertical layout that inflates empty, error and loading views from layout ids supplied
 * by subclasses and shows one of them at a time, or hides itself on success. Construction inflates
 * and adds the three views, calls initViews, then enters the loading state. Each show method
 * records the state, makes the layout visible, makes the matching child visible and sets the other
 * two to GONE. In edit mode nothing is inflated, so the three view fields stay null.
 */
package com.hf.csyxzs.ui.widgets.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PlaceHolder extends LinearLayout {
    public static final int STATE_LOADING = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_SUCCESS = 4;

    private View loadingView, emptyView, errorView;
    private int state = STATE_LOADING;

    public PlaceHolder(Context context) {
        super(context);
        init(context);
    }

    public PlaceHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlaceHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Also gives the three state views the same color; this dereferences all three views.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        emptyView.setBackgroundColor(color);
        errorView.setBackgroundColor(color);
        loadingView.setBackgroundColor(color);
    }

    /**
     * Runs from every constructor, so the three get*ViewResId overrides and initViews execute
     * before a subclass's own field initializers and constructor body. The inflated views exist by
     * the time initViews runs, and the final showLoadingView leaves the loading view visible.
     */
    private void init(Context context) {
        if (!isInEditMode()) {
            setOrientation(LinearLayout.VERTICAL);
            // Inflated without attaching, so the addView calls below add the views with
            // match-parent params in the order empty, error, loading.
            emptyView = LayoutInflater.from(getContext()).inflate(getEmptyViewResId(), this, false);
            errorView = LayoutInflater.from(getContext()).inflate(getErrorViewResId(), this, false);
            loadingView = LayoutInflater.from(getContext()).inflate(getLoadingViewResId(), this, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(emptyView, lp);
            addView(errorView, lp);
            addView(loadingView, lp);
            initViews();
            showLoadingView();
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public View getEmptyView() {
        return emptyView;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public View getErrorView() {
        return errorView;
    }

    public int getState() {
        return state;
    }

    public void showEmptyView() {
        state = STATE_EMPTY;
        setVisibility(View.VISIBLE);
        getLoadingView().setVisibility(View.GONE);
        getErrorView().setVisibility(View.GONE);
        getEmptyView().setVisibility(View.VISIBLE);
    }

    /**
     * The three children keep their current visibility; each other show method sets all three
     * explicitly anyway.
     */
    public void showSuccess() {
        state = STATE_SUCCESS;
        setVisibility(View.GONE);
    }

    public abstract int getEmptyViewResId();

    public abstract int getErrorViewResId();

    public abstract int getLoadingViewResId();

    public  void showErrorView() {
        state = STATE_ERROR;
        setVisibility(View.VISIBLE);
        getErrorView().setVisibility(View.VISIBLE);
        getEmptyView().setVisibility(View.GONE);
        getLoadingView().setVisibility(View.GONE);
    }

    public void showLoadingView() {
        state = STATE_LOADING;
        setVisibility(View.VISIBLE);
        getLoadingView().setVisibility(View.VISIBLE);
        getErrorView().setVisibility(View.GONE);
        getEmptyView().setVisibility(View.GONE);
    }

    protected abstract void initViews();
}
