// Stand-in for XRecyclerView (the project's fork): pull-to-refresh header, header and footer views, and a load-more footer with error reload.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {

    private static final int TYPE_REFRESH_HEADER = -5;
    private static final int TYPE_HEADER = -4;
    private static final int TYPE_FOOTER = -3;

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footViews = new ArrayList<>();
    private final RefreshHeader refreshHeader;
    private final LoadingMoreFooter footer;
    private final WrapAdapter wrapAdapter = new WrapAdapter();
    private final int touchSlop;

    private Adapter adapter;
    private LoadingListener loadingListener;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean pulling;
    private float pullDownY;
    private float pullLastY;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
        }
    };

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeader = new RefreshHeader(context);
        footer = new LoadingMoreFooter(context);
        footer.setOnClickListener(v -> {
            if (footer.state == LoadingMoreFooter.STATE_ERROR && loadingListener != null) {
                footer.setState(LoadingMoreFooter.STATE_LOADING);
                loadingListener.onFooterErrorReloading();
            }
        });
        // Load more once a scroll comes to rest at the end of the list.
        addOnScrollListener(new OnScrollListener() {
            private int scrollState = SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
                if (newState == SCROLL_STATE_IDLE) {
                    loadMoreAtEnd();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    loadMoreAtEnd();
                }
            }
        });
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();

        void onFooterErrorReloading();
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(adapterObserver);
        }
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(adapterObserver);
        super.setAdapter(wrapAdapter);
    }

    /** Headers and footers take a whole row of a grid; items take what the span size lookup says. */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemPosition = position - headerCount();
                    if (itemPosition < 0 || itemPosition >= itemCount()) {
                        return grid.getSpanCount();
                    }
                    return spanSizeLookup != null ? spanSizeLookup.getSpanSize(itemPosition) : 1;
                }
            });
        }
    }

    /** The lookup is asked with positions in the adapter given to setAdapter. */
    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup lookup) {
        spanSizeLookup = lookup;
        requestLayout();
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        wrapAdapter.notifyDataSetChanged();
    }

    public void addFootView(View view) {
        footViews.add(view);
        wrapAdapter.notifyDataSetChanged();
    }

    public LoadingMoreFooter getFooter() {
        return footer;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        wrapAdapter.notifyDataSetChanged();
    }

    /** Turning load-more on or off also clears the footer's loading, no-more or error state. */
    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        footer.setState(LoadingMoreFooter.STATE_NORMAL);
    }

    /** Ends a refresh; as the request is done, a load-more still shown as loading ends too. */
    public void refreshComplete() {
        refreshing = false;
        refreshHeader.setHeight(0);
        if (footer.state == LoadingMoreFooter.STATE_LOADING) {
            footer.setState(LoadingMoreFooter.STATE_NORMAL);
        }
    }

    /** Ends a load-more; a no-more state stays. */
    public void loadMoreComplete() {
        if (footer.state != LoadingMoreFooter.STATE_NO_MORE) {
            footer.setState(LoadingMoreFooter.STATE_NORMAL);
        }
    }

    /** Clears a no-more or error state, so the end of the list loads more again; a running load-more goes on. */
    public void loadMoreReset() {
        if (footer.state != LoadingMoreFooter.STATE_LOADING) {
            footer.setState(LoadingMoreFooter.STATE_NORMAL);
        }
    }

    /** Shows the error text; tapping the footer then calls onFooterErrorReloading. */
    public void loadMoreError() {
        footer.setState(LoadingMoreFooter.STATE_ERROR);
    }

    public void noMoreLoading() {
        footer.setState(LoadingMoreFooter.STATE_NO_MORE);
    }

    private void loadMoreAtEnd() {
        if (loadingMoreEnabled && loadingListener != null && !refreshing && getAdapter() != null
                && footer.state == LoadingMoreFooter.STATE_NORMAL && !canScrollVertically(1)) {
            footer.setState(LoadingMoreFooter.STATE_LOADING);
            loadingListener.onLoadMore();
        }
    }

    private int headerCount() {
        return (pullRefreshEnabled ? 1 : 0) + headerViews.size();
    }

    private int itemCount() {
        return adapter != null ? adapter.getItemCount() : 0;
    }

    private boolean canPull() {
        return pullRefreshEnabled && !refreshing && getScrollY() == 0 && getAdapter() != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pullDownY = e.getY();
            pullLastY = pullDownY;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && canPull() && e.getY() - pullDownY > touchSlop) {
            pullLastY = e.getY();
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * At the top, a downward drag pulls the refresh header open by half the distance; released
     * past its full height it refreshes, otherwise it closes. Other drags scroll the list.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pullLastY = e.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dy = e.getY() - pullLastY;
            pullLastY = e.getY();
            if (canPull() && (dy > 0 || refreshHeader.height > 0)) {
                if (!pulling) {
                    pulling = true;
                    passOn(e, MotionEvent.ACTION_CANCEL);
                }
                refreshHeader.setHeight(Math.max(0, refreshHeader.height + (int) (dy / 2)));
                if (refreshHeader.height == 0) {
                    pulling = false;
                    passOn(e, MotionEvent.ACTION_DOWN);
                }
                return true;
            }
        } else if (pulling && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            pulling = false;
            if (refreshHeader.height >= refreshHeader.refreshHeight && loadingListener != null) {
                refreshing = true;
                refreshHeader.setHeight(refreshHeader.refreshHeight);
                loadingListener.onRefresh();
            } else {
                refreshHeader.setHeight(0);
            }
            return true;
        }
        return super.onTouchEvent(e);
    }

    /** Hands the list's own scrolling a copy of the event as another action. */
    private void passOn(MotionEvent e, int action) {
        MotionEvent copy = MotionEvent.obtain(e);
        copy.setAction(action);
        super.onTouchEvent(copy);
        copy.recycle();
    }

    /**
     * Rows: the refresh header (if pull-to-refresh is on), the header views, the items of the
     * caller's adapter, the foot views, the load-more footer. Each of the own rows is a frame
     * that holds its view.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return headerCount() + itemCount() + footViews.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (pullRefreshEnabled && position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            int itemPosition = position - headerCount();
            if (itemPosition < 0) {
                return TYPE_HEADER;
            }
            if (itemPosition < itemCount()) {
                return adapter.getItemViewType(itemPosition);
            }
            return TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER || viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                FrameLayout frame = new FrameLayout(parent.getContext());
                frame.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                return new ViewHolder(frame);
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int itemPosition = position - headerCount();
            if (itemPosition >= 0 && itemPosition < itemCount()) {
                adapter.onBindViewHolder(holder, itemPosition);
                return;
            }
            View view = ownView(position);
            FrameLayout frame = (FrameLayout) holder.itemView;
            if (view.getParent() != frame) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                frame.removeAllViews();
                frame.addView(view);
            }
        }

        private View ownView(int position) {
            if (pullRefreshEnabled) {
                if (position == 0) {
                    return refreshHeader;
                }
                position--;
            }
            if (position < headerViews.size()) {
                return headerViews.get(position);
            }
            position -= headerViews.size() + itemCount();
            return position < footViews.size() ? footViews.get(position) : footer;
        }
    }

    /** A row whose height follows the pull; its text and spinner sit at its bottom edge. */
    private class RefreshHeader extends LinearLayout {
        final int refreshHeight;
        int height;
        private final ProgressBar progress;
        private final TextView text;

        RefreshHeader(Context context) {
            super(context);
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            refreshHeight = (int) (56 * getResources().getDisplayMetrics().density);
            int padding = refreshHeight / 4;
            setPadding(0, 0, 0, padding);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            addView(progress);
            text = new TextView(context);
            text.setPadding(padding, 0, 0, 0);
            addView(text);
            setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
            setHeight(0);
        }

        void setHeight(int height) {
            this.height = height;
            getLayoutParams().height = height;
            requestLayout();
            progress.setVisibility(refreshing ? VISIBLE : GONE);
            text.setText(refreshing ? "正在刷新..." : height >= refreshHeight ? "释放立即刷新" : "下拉刷新");
        }
    }
}
