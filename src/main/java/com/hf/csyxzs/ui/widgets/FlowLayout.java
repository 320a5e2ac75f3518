/*
 * Measures and places children left to right in rows. onMeasure applies the same wrapping rule
 * that onLayout uses to split children into rows, so the measured height matches the rows that are
 * placed. relayoutToAlign turns on a flag that stays on and asks for a new layout, in which each
 * row except the last shares its leftover width among its children.
 */
package com.hf.csyxzs.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, wrapping to a new row when one is full. After
 * relayoutToAlign() each full row is spread over the whole width.
 */
public class FlowLayout extends ViewGroup {

    private boolean align;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void relayoutToAlign() {
        // The flag is never cleared, so every later layout spreads rows too.
        align = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, rowHeight = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Measuring with nothing used lets a child be as wide as the content area less its own
            // margins.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The x > 0 test keeps a child wider than the row on a row of its own instead of
            // starting an empty row; with width 300 and children 120 wide, the third child needs
            // 360 and wraps.
            if (x > 0 && x + w > width) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // The loop adds a row height only on a wrap, so the last row is added here; with no
        // children only the padding remains.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // Width is always the full spec size, even under AT_MOST.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int y = getPaddingTop();
        int start = 0;
        while (start < getChildCount()) {
            // One row: the children from start up to end that fit the width.
            int end = start, used = 0, rowHeight = 0;
            while (end < getChildCount()) {
                View child = getChildAt(end);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                // Same rule as onMeasure; end > start ensures each row takes at least one child,
                // so end - start below is never zero.
                if (end > start && used + w > width) {
                    break;
                }
                used += w;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                end++;
            }
            // The last row stays packed. With width 300 and three 90-wide children, gap = (300 -
            // 270) / 3 = 10, and the children start at 5, 105 and 205; remainder pixels from
            // integer division stay at the right.
            int gap = align && end < getChildCount() ? (width - used) / (end - start) : 0;
            int x = getPaddingLeft();
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int left = x + lp.leftMargin + gap / 2;
                child.layout(left, y + lp.topMargin, left + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
                x += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + gap;
            }
            // Rows advance by their tallest child including margins, and each child is placed at
            // the top of its row.
            y += rowHeight;
            start = end;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Only MarginLayoutParams are accepted, because measuring and layout cast to them; other
        // params are converted by generateLayoutParams.
        return p instanceof MarginLayoutParams;
    }
}
