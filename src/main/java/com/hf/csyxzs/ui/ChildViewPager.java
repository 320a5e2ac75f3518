package com.hf.csyxzs.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * A banner pager inside a list inside another pager: while it is dragged, the outer pager and the
 * list leave the touch to it, so a horizontal swipe moves the banner.
 */
public class ChildViewPager extends ViewPager {

    private ViewPager parentPager;
    private ViewGroup parentAdapterView;

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Either parent may be null; it is then left alone.
     */
    public void setParentViewPager(ViewPager parentPager, ViewGroup parentAdapterView) {
        this.parentPager = parentPager;
        this.parentAdapterView = parentAdapterView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action but UP and CANCEL counts as dragging, so the parents stay blocked from DOWN
        // on and are released when the finger lifts.
        boolean dragging = event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL;
        if (parentPager != null) {
            parentPager.requestDisallowInterceptTouchEvent(dragging);
        }
        if (parentAdapterView != null) {
            parentAdapterView.requestDisallowInterceptTouchEvent(dragging);
        }
        return super.onTouchEvent(event);
    }
}
