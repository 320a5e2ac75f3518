// Stand-in for the support library's ViewPager: lays the adapter's pages side by side and shows one (or getPageWidth of one) at a time, switched by setCurrentItem or a horizontal swipe.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewPager extends ViewGroup {

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;
    private static final int MAX_SETTLE_DURATION = 600;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /** A page the adapter has made: its position and the object instantiateItem returned. */
    private static class Page {
        final int position;
        final Object object;

        Page(int position, Object object) {
            this.position = position;
            this.object = object;
        }
    }

    private PagerAdapter adapter;
    private final List<Page> pages = new ArrayList<>();
    private int currentItem;
    private int offscreenPageLimit = 1;
    private int pageMargin;
    /** Until the first layout after setAdapter, pages are neither made nor scrolled to. */
    private boolean firstLayout = true;

    private OnPageChangeListener onPageChangeListener;
    private final List<OnPageChangeListener> onPageChangeListeners = new ArrayList<>();

    private int scrollState = SCROLL_STATE_IDLE;
    private final Scroller scroller;
    private final Runnable settleStep = this::settleStep;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int flingDistance;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private boolean unableToDrag;
    private boolean fakeDragging;
    private float fakeDragDistance;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledPagingTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        flingDistance = (int) (25 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            stopSettling();
            setScrollState(SCROLL_STATE_IDLE);
            for (Page page : pages) {
                this.adapter.destroyItem(this, page.position, page.object);
            }
            this.adapter.finishUpdate(this);
            pages.clear();
            currentItem = 0;
            scrollTo(0, 0);
        }
        this.adapter = adapter;
        firstLayout = true;
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListeners.add(listener);
    }

    /** Pages further than this from the current one are destroyed (at least 1). */
    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        if (!firstLayout) {
            populate();
        }
    }

    /** Gap in pixels between pages. */
    public void setPageMargin(int marginPixels) {
        pageMargin = marginPixels;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Scrolls smoothly, unless the pager has not been laid out yet. */
    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, !firstLayout, false, 0);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false, 0);
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        if (!always && item == currentItem && !pages.isEmpty()) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean selected = item != currentItem;
        currentItem = item;
        if (firstLayout) {
            // Laid out (and its pages made) at the next layout.
            if (selected) {
                dispatchPageSelected(item);
            }
            requestLayout();
        } else if (smoothScroll) {
            smoothScrollTo(destX(item), velocity);
            if (selected) {
                dispatchPageSelected(item);
            }
        } else {
            stopSettling();
            setScrollState(SCROLL_STATE_IDLE);
            scrollTo(destX(item), 0);
            populate();
            if (selected) {
                dispatchPageSelected(item);
            }
            pageScrolled(getScrollX());
        }
    }

    // ---- pages and geometry ----

    private int clientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int pageWidth(int position) {
        return (int) (clientWidth() * adapter.getPageWidth(position));
    }

    /** Left edge of a page in scroll coordinates. */
    private int pageLeft(int position) {
        int left = 0;
        for (int i = 0; i < position; i++) {
            left += pageWidth(i) + pageMargin;
        }
        return left;
    }

    /** Furthest scroll: the last page's right edge at the pager's right edge. */
    private int maxScroll() {
        int last = adapter.getCount() - 1;
        return last < 0 ? 0 : Math.max(0, pageLeft(last) + pageWidth(last) - clientWidth());
    }

    /** Scroll position that shows a page. */
    private int destX(int position) {
        return Math.min(pageLeft(position), maxScroll());
    }

    private Page pageAt(int position) {
        for (Page page : pages) {
            if (page.position == position) {
                return page;
            }
        }
        return null;
    }

    private Page pageFor(View child) {
        for (Page page : pages) {
            if (adapter.isViewFromObject(child, page.object)) {
                return page;
            }
        }
        return null;
    }

    /**
     * Makes the pages within offscreenPageLimit of the current one and those in view (while a drag or
     * settle is under way, those between the scroll position and the current page too), destroys the
     * others, and tells the adapter which page is the current one.
     */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int from = Math.max(0, currentItem - offscreenPageLimit);
        int to = Math.min(count - 1, currentItem + offscreenPageLimit);
        int width = clientWidth();
        if (count > 0 && width > 0) {
            int dest = destX(currentItem);
            boolean moving = scrollState != SCROLL_STATE_IDLE;
            int left = moving ? Math.min(dest, getScrollX()) : dest;
            int right = (moving ? Math.max(dest, getScrollX()) : dest) + width;
            while (from > 0 && pageLeft(from - 1) + pageWidth(from - 1) > left) {
                from--;
            }
            while (to < count - 1 && pageLeft(to + 1) < right) {
                to++;
            }
        }
        for (Iterator<Page> it = pages.iterator(); it.hasNext(); ) {
            Page page = it.next();
            if (page.position < from || page.position > to) {
                adapter.destroyItem(this, page.position, page.object);
                it.remove();
            }
        }
        if (count > 0 && pageAt(currentItem) == null) {
            pages.add(new Page(currentItem, adapter.instantiateItem(this, currentItem)));
        }
        for (int position = from; position <= to; position++) {
            if (pageAt(position) == null) {
                pages.add(new Page(position, adapter.instantiateItem(this, position)));
            }
        }
        Page current = pageAt(currentItem);
        if (current != null) {
            adapter.setPrimaryItem(this, currentItem, current.object);
        }
        adapter.finishUpdate(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        populate();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Page page = pageFor(child);
            if (page != null && child.getVisibility() != GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(pageWidth(page.position), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Page page = pageFor(child);
            if (page != null && child.getVisibility() != GONE) {
                int left = getPaddingLeft() + pageLeft(page.position);
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            }
        }
        if (adapter != null && scrollState == SCROLL_STATE_IDLE && (firstLayout || getScrollX() != destX(currentItem))) {
            scrollTo(destX(currentItem), 0);
            pageScrolled(getScrollX());
        }
        firstLayout = false;
    }

    // ---- scrolling ----

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            for (OnPageChangeListener listener : listeners()) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    private void dispatchPageSelected(int position) {
        for (OnPageChangeListener listener : listeners()) {
            listener.onPageSelected(position);
        }
    }

    /** Reports the page at the left edge for a scroll position and how far the next one has come in. */
    private void pageScrolled(int x) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int position = 0;
        int left = 0;
        while (position < adapter.getCount() - 1 && left + pageWidth(position) + pageMargin <= x) {
            left += pageWidth(position) + pageMargin;
            position++;
        }
        int span = pageWidth(position) + pageMargin;
        int offsetPixels = x - left;
        float offset = span > 0 ? (float) offsetPixels / span : 0f;
        for (OnPageChangeListener listener : listeners()) {
            listener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    private List<OnPageChangeListener> listeners() {
        List<OnPageChangeListener> all = new ArrayList<>();
        if (onPageChangeListener != null) {
            all.add(onPageChangeListener);
        }
        all.addAll(onPageChangeListeners);
        return all;
    }

    private void smoothScrollTo(int x, int velocity) {
        stopSettling();
        int dx = x - getScrollX();
        if (dx == 0) {
            setScrollState(SCROLL_STATE_IDLE);
            populate();
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        populate();
        int width = Math.max(1, clientWidth());
        int duration = velocity != 0
                ? 4 * Math.round(1000 * Math.abs((float) dx / velocity))
                : (int) ((Math.abs(dx) / (float) width + 1) * 200);
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(duration, MAX_SETTLE_DURATION));
        postOnAnimation(settleStep);
    }

    private void settleStep() {
        scroller.computeScrollOffset();
        int x = scroller.getCurrX();
        if (x != getScrollX()) {
            scrollTo(x, 0);
            pageScrolled(x);
        }
        if (!scroller.isFinished()) {
            postOnAnimation(settleStep);
        } else {
            setScrollState(SCROLL_STATE_IDLE);
            populate();
        }
    }

    /** Stops a settle where it is. */
    private void stopSettling() {
        removeCallbacks(settleStep);
        scroller.forceFinished(true);
    }

    private void dragBy(float dx) {
        int x = Math.max(0, Math.min(maxScroll(), Math.round(getScrollX() - dx)));
        if (x != getScrollX()) {
            scrollTo(x, 0);
            pageScrolled(x);
            populate();
        }
    }

    /** After a drag: a fling goes to the next page in its direction, otherwise the nearest page wins. */
    private void settle(int velocity, float totalDelta) {
        int x = getScrollX();
        int position = 0;
        int left = 0;
        while (position < adapter.getCount() - 1 && left + pageWidth(position) + pageMargin <= x) {
            left += pageWidth(position) + pageMargin;
            position++;
        }
        float offset = (float) (x - left) / Math.max(1, pageWidth(position) + pageMargin);
        int target;
        if (Math.abs(totalDelta) > flingDistance && Math.abs(velocity) > minFlingVelocity) {
            target = velocity > 0 ? position : position + 1;
        } else {
            target = offset >= 0.5f ? position + 1 : position;
        }
        setCurrentItemInternal(target, true, true, velocity);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (adapter == null) {
            return false;
        }
        return direction < 0 ? getScrollX() > 0 : getScrollX() < maxScroll();
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endTouch();
            return false;
        }
        trackVelocity(ev);
        if (action == MotionEvent.ACTION_DOWN) {
            touchDown(ev);
        } else if (action == MotionEvent.ACTION_MOVE && !dragging && !unableToDrag) {
            int dx = (int) (ev.getX() - downX);
            // A scrollable child under the finger (an inner pager, say) keeps the gesture.
            if (dx != 0 && canScroll(this, false, dx, (int) ev.getX(), (int) ev.getY())) {
                unableToDrag = true;
            } else {
                checkStartDrag(ev);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0 || fakeDragging) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkStartDrag(ev);
                }
                if (dragging) {
                    dragBy(ev.getX() - lastX);
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    settle((int) velocityTracker.getXVelocity(), ev.getX() - downX);
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    setCurrentItemInternal(currentItem, true, true, 0);
                }
                endTouch();
                break;
        }
        return true;
    }

    private void touchDown(MotionEvent ev) {
        downX = lastX = ev.getX();
        downY = ev.getY();
        unableToDrag = false;
        if (scrollState == SCROLL_STATE_SETTLING) {
            // Catches the settling page under the finger.
            startDrag();
        }
    }

    private void checkStartDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (dx > touchSlop && dx > dy) {
            startDrag();
            lastX = ev.getX();
        } else if (dy > touchSlop) {
            unableToDrag = true;
        }
    }

    private void startDrag() {
        dragging = true;
        stopSettling();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void endTouch() {
        dragging = false;
        unableToDrag = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /** Whether v (if checkV) or a descendant under (x, y) can scroll horizontally against dx. */
    private boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrolledX = x + v.getScrollX();
            int scrolledY = y + v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE
                        && scrolledX >= child.getLeft() && scrolledX < child.getRight()
                        && scrolledY >= child.getTop() && scrolledY < child.getBottom()
                        && canScroll(child, true, dx, scrolledX - child.getLeft(), scrolledY - child.getTop())) {
                    return true;
                }
            }
        }
        return checkV && v.canScrollHorizontally(-dx);
    }

    // ---- drags made by code (the viewpagerindicator AAR drags the pager this way) ----

    public boolean beginFakeDrag() {
        if (dragging) {
            return false;
        }
        fakeDragging = true;
        fakeDragDistance = 0;
        stopSettling();
        setScrollState(SCROLL_STATE_DRAGGING);
        return true;
    }

    public void fakeDragBy(float xOffset) {
        if (fakeDragging) {
            dragBy(xOffset);
            fakeDragDistance += xOffset;
        }
    }

    public void endFakeDrag() {
        if (fakeDragging) {
            fakeDragging = false;
            settle(0, fakeDragDistance);
        }
    }

    public boolean isFakeDragging() {
        return fakeDragging;
    }
}
