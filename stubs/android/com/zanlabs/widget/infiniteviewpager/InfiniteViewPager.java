// Stand-in for InfiniteViewPager: a ViewPager over an InfinitePagerAdapter that starts in the middle of the repeated items and, once started, moves on one page every auto-scroll period (held while touched).
package com.zanlabs.widget.infiniteviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InfiniteViewPager extends ViewPager {

    private long autoScrollTime = 5000;
    private boolean autoScroll;
    private final Runnable next = this::next;

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(InfinitePagerAdapter adapter) {
        super.setAdapter(adapter);
        setCurrentItem(adapter.startPosition(), false);
    }

    public void setAutoScrollTime(long millis) {
        autoScrollTime = millis;
    }

    public void startAutoScroll() {
        autoScroll = true;
        removeCallbacks(next);
        postDelayed(next, autoScrollTime);
    }

    private void next() {
        InfinitePagerAdapter adapter = (InfinitePagerAdapter) getAdapter();
        if (adapter != null && adapter.getCount() > 1) {
            int item = getCurrentItem() + 1;
            if (item < adapter.getCount()) {
                setCurrentItem(item, true);
            } else {
                setCurrentItem(adapter.startPosition(), false);
            }
        }
        postDelayed(next, autoScrollTime);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoScroll) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(next);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(next);
                postDelayed(next, autoScrollTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
