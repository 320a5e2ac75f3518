/*
 * Vertical layout with no content of its own, holding only a placeholder container with optional
 * loading, empty and error views, and showing one of them per state. onFinishInflate rejects any
 * XML child and adds the placeholder as the sole child. The set*View methods fill the placeholder,
 * and the show* methods call changeStatus, which hides all three views and reveals the one for the
 * state. The setters and show methods need onFinishInflate to have run, since placeView is created
 * there.
 */
package com.hf.csyxzs.ui.widgets.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class NoChildLoadingLayout extends LinearLayout {
    public static final int STATE_SHOW_CONTENT = 1;
    public static final int STATE_SHOW_LOADING = 2;
    public static final int STATE_SHOW_ERROR = 3;
    public static final int STATE_SHOW_EMPTY = 4;

    private LinearLayout placeView;

    private View loadingView;
    private View emptyView;
    private View errorView;
    private int state = STATE_SHOW_LOADING;

    public NoChildLoadingLayout(Context context) {
        super(context, null);
        init(context);
    }

    public NoChildLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoChildLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any declared child throws, so placeView is the only child.
        if (getChildCount() >= 1) {
            throw new IllegalStateException("\u4e0d\u80fd\u6dfb\u52a0\u5b50\u63a7\u4ef6");
        }

        placeView = new LinearLayout(getContext());
        placeView.setOrientation(VERTICAL);
        setLp(placeView);
        addView(placeView);
    }

    /**
     * Same replace-and-append as the other setters: the old view leaves placeView, and the new one
     * gets full-width, wrap-content params and keeps its own visibility until the next
     * changeStatus.
     */
    public NoChildLoadingLayout setLoadingView(View view) {
        if (loadingView != null) {
            placeView.removeView(loadingView);
        }
        setLp(view);
        placeView.addView(view);
        loadingView = view;
        return this;
    }

    public NoChildLoadingLayout setEmptyView(View view) {
        if (emptyView != null) {
            placeView.removeView(emptyView);
        }
        setLp(view);
        placeView.addView(view);
        emptyView = view;
        return this;
    }

    public NoChildLoadingLayout setErrorView(View view) {
        if (errorView != null) {
            placeView.removeView(errorView);
        }
        setLp(view);
        placeView.addView(view);
        errorView = view;
        return this;
    }


    /**
     * Unlike the other show methods, this does not make the layout visible. changeStatus then
     * hides all three views and matches no case, so placeView stays visible with no visible child
     * and, being wrap-content, takes only its padding height.
     */
    public void showContentView() {
        changeStatus(STATE_SHOW_CONTENT);
    }

    /**
     * Making the layout visible first undoes a GONE or INVISIBLE set on it from outside.
     */
    public void showLoadingView() {
        setVisibility(View.VISIBLE);
        changeStatus(STATE_SHOW_LOADING);
    }

    public Boolean isShowContentView() {
        return state == STATE_SHOW_CONTENT;
    }

    public Boolean isShowLoadingView() {
        return !(isShowContentView());
    }

    public void showErrorView() {
        setVisibility(View.VISIBLE);
        changeStatus(STATE_SHOW_ERROR);
    }

    public void showEmptyView() {
        setVisibility(View.VISIBLE);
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
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * placeView is never hidden here; with no content view, the state only picks which of the
     * three views is left visible, and a null slot leaves none visible.
     */
    private void changeStatus(int state) {
        this.state = state;
        placeView.setVisibility(View.VISIBLE);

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

    private void setLp(View view) {
        // Width MATCH_PARENT and height WRAP_CONTENT, replacing the view's existing params.
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
    }

    private void setChildLp(View view) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        view.setLayoutParams(lp);
    }
}
