/*
 * ScrollView that passes scrolling to an OnScrollListener. When a downward scroll brings the
 * child's bottom within 10 pixels of the visible bottom, it calls onBottom instead of onScroll.
 */
package com.hf.csyxzs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

public class ExtendScrollView extends ScrollView {
	View view;
	private OnScrollListener onScrollListener;

	public ExtendScrollView(Context context) {
		this(context, null);
	}

	public ExtendScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

		// getView must have been called after the child is added, because downward scrolls read
		// view.
		if (t > oldt) {
			// distance between the child's bottom edge and the visible bottom edge
			int diff = Math.abs(view.getBottom() - (getHeight() + getScrollY()));
			Log.d("ScrollView",	String.format("%d %d %d", view.getBottom(), getHeight(), getScrollY()));
			// For example, a child bottom of 2000 with a height of 800 and a scroll of 1195 gives
			// a diff of 5, so onBottom fires.
			if (diff <= 10 && onScrollListener != null) {
				onScrollListener.onBottom();
			}else if (onScrollListener != null){
				onScrollListener.onScroll(l, t, oldl, oldt);
			}
		}else if (onScrollListener != null){
			onScrollListener.onScroll(l, t, oldl, oldt);
		}

		super.onScrollChanged(l, t, oldl, oldt);

	}

	public interface OnScrollListener {
		void onBottom();
		void onTop();
		void onScroll(int l, int t, int oldl, int oldt);
	}

	/**
	 * Caches the first child, which is the one a ScrollView scrolls.
	 */
	public void getView() {
		view = getChildAt(0);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
