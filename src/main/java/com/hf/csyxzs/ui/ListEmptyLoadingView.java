/*
 * Empty view for an AbsListView that records whether the list is loading, empty or in error.
 * attachListView registers it with the list. The show methods only change the stored state, which
 * starts at loading.
 */
package com.hf.csyxzs.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup()
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ListEmptyLoadingView extends LinearLayout {
    private static final int STATE_LOADING = 0;
    private static final int STATE_EMPTY = 1;
    private static final int STATE_ERROR = 2;

    /**
     * Holds one of the three STATE constants; each show method sets it only when it differs.
     */
    private int state = STATE_LOADING;

    public ListEmptyLoadingView(Context context) {
        super(context);
    }

    public ListEmptyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListEmptyLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    void init(){
    }
    /**
     * The list shows this view in place of its items while its adapter is empty.
     */
    public void attachListView(AbsListView listView){
        listView.setEmptyView(this);
    }

    public void showLoading(){
        if (state != STATE_LOADING){
            state = STATE_LOADING;
        }
    }

    public void showEmpty(){
        if (state != STATE_EMPTY){
            state = STATE_EMPTY;
        }
    }

    public void showError(){
        if (state != STATE_ERROR){
            state = STATE_ERROR;
        }
    }

    public void setLoadingView(View loadingView){
    }

    public void setEmptyView(View emptyView){
    }

    public void setErrorView(View errorView){
    }
}
