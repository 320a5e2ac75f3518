// Stand-in for the com.custom.vg.list CustomListView: lays its adapter's views out left to right, wrapping into rows.
package com.custom.vg.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CustomListView extends ViewGroup {

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    private CustomAdapter adapter;
    private OnItemClickListener listener;
    private int dividerWidth;
    private int dividerHeight;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The gap between two views of a row, in pixels. */
    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
        requestLayout();
    }

    /** The gap between two rows, in pixels. */
    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
        requestLayout();
    }

    /** Adds one view per item; notifyDataSetChanged builds them again. */
    public void setAdapter(CustomAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private void fill() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View child = adapter.getView(position, null, this);
            child.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(null, v, position, adapter.getItemId(position));
                }
            });
            addView(child);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxRight = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
        int[] size = arrange(maxRight, false);
        setMeasuredDimension(resolveSize(size[0] + getPaddingRight(), widthMeasureSpec),
                resolveSize(size[1] + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(r - l - getPaddingRight(), true);
    }

    /** Places the children in rows that end before maxRight; returns the right and bottom edges used. */
    private int[] arrange(int maxRight, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int right = x;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + width > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + dividerHeight;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + width, y + height);
            }
            right = Math.max(right, x + width);
            rowHeight = Math.max(rowHeight, height);
            x += width + dividerWidth;
        }
        return new int[] {right, y + rowHeight};
    }
}
