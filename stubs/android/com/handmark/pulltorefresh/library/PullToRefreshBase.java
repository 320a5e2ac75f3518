// Stand-in for PullToRefresh's PullToRefreshBase: a vertical layout around a list, refreshed by a pull past its edge, with a last-item callback.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds the list between a header (pull down from the top) and a footer (pull up from the bottom).
 * While dragged the row grows with the pull; released past its full height it shows a spinner and
 * the refresh listener is called, until onRefreshComplete hides it again.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    /**
     * The library's Mode also has MANUAL_REFRESH_ONLY, which this stub lacks. Here every mode but
     * DISABLED lets a pull start a refresh.
     */
    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnRefreshListener<V extends AbsListView> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private final Indicator header;
    private final Indicator footer;
    private final int touchSlop;
    private final int rowHeight;

    private Mode mode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private boolean lastItemVisible;
    private float downY;
    private Indicator dragged;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private OnLastItemVisibleListener onLastItemVisibleListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        rowHeight = (int) (56 * getResources().getDisplayMetrics().density);

        // The list gets the XML attributes (divider, numColumns...); id, visibility and padding stay with this layout.
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.NO_ID);
        refreshableView.setVisibility(View.VISIBLE);
        setPadding(0, 0, 0, 0);
        refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && onLastItemVisibleListener != null) {
                    onLastItemVisibleListener.onLastItemVisible();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The library counts the last item as visible once the second-to-last is on screen
                // (at totalItemCount - 1). This stub waits for the last item itself. For example,
                // with 20 items, first 12 and 8 shown gives 12 + 8 = 20 and sets the flag, while
                // first 11 and 8 shown gives 19 and does not.
                lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
            }
        });

        header = new Indicator(context, "下拉刷新", "松开刷新", "正在刷新...");
        footer = new Indicator(context, "上拉加载更多", "松开加载", "正在加载...");
        addView(header.row);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer.row);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /** No pull indicator is drawn beside the list: the header and footer rows show the state. */
    public void setShowIndicator(boolean showIndicator) {
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * In the library, each setter clears the other kind of listener, so only the one set last is
     * called. This stub keeps both, and startRefreshing calls the OnRefreshListener whenever one
     * is set, so OnRefreshListener2 is reached only when it is null.
     */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * Shows the refreshing row and calls the listener, as a released pull does: the footer when the
     * mode is PULL_FROM_END, the header otherwise. doScroll also scrolls the list to that end.
     */
    public void setRefreshing(boolean doScroll) {
        if (refreshing) {
            return;
        }
        boolean fromStart = mode != Mode.PULL_FROM_END;
        if (doScroll) {
            refreshableView.setSelection(fromStart ? 0 : refreshableView.getCount() - 1);
        }
        startRefreshing(fromStart);
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.hide();
        footer.hide();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragged = null;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDrag(event.getY() - downY);
        }
        return dragged != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        float pulled = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when the list did not take the touch (an empty list, say).
                downY = event.getY();
                dragged = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged == null) {
                    startDrag(pulled);
                }
                if (dragged != null) {
                    int distance = (int) Math.abs(pulled) / 2;
                    dragged.showPulling(Math.min(distance, 2 * rowHeight), distance >= rowHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null) {
                    Indicator released = dragged;
                    dragged = null;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(pulled) / 2 >= rowHeight) {
                        startRefreshing(released == header);
                    } else {
                        released.hide();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag(float pulled) {
        if (pulled > touchSlop && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && isAtStart()) {
            dragged = header;
        } else if (pulled < -touchSlop && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && isAtEnd()) {
            dragged = footer;
        }
    }

    private boolean isAtStart() {
        View first = refreshableView.getChildAt(0);
        return first == null
                || (refreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= refreshableView.getPaddingTop());
    }

    private boolean isAtEnd() {
        View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
        return last == null
                || (refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1
                        && last.getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom());
    }

    private void startRefreshing(boolean fromStart) {
        refreshing = true;
        (fromStart ? header : footer).showRefreshing();
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** A spinner and a line of text, gone until pulled or refreshing. */
    private class Indicator {
        final LinearLayout row;
        final ProgressBar spinner;
        final TextView label;
        final String pullText;
        final String releaseText;
        final String refreshingText;

        Indicator(Context context, String pullText, String releaseText, String refreshingText) {
            this.pullText = pullText;
            this.releaseText = releaseText;
            this.refreshingText = refreshingText;
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER);
            row.setVisibility(View.GONE);
            row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            label = new TextView(context);
            label.setPadding(rowHeight / 4, 0, 0, 0);
            row.addView(spinner);
            row.addView(label);
        }

        void showPulling(int height, boolean armed) {
            row.getLayoutParams().height = height;
            row.setVisibility(View.VISIBLE);
            row.requestLayout();
            spinner.setVisibility(View.GONE);
            label.setText(armed ? releaseText : pullText);
        }

        void showRefreshing() {
            row.getLayoutParams().height = rowHeight;
            row.setVisibility(View.VISIBLE);
            row.requestLayout();
            spinner.setVisibility(View.VISIBLE);
            label.setText(refreshingText);
        }

        void hide() {
            row.setVisibility(View.GONE);
        }
    }
}
