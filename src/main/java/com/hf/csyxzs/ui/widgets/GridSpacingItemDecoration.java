package com.hf.csyxzs.ui.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal spacing around the cells of a grid of spanCount columns, so every column gets the same
 * width. Views that are not items of the grid (headers and footers, of negative view types, as
 * XRecyclerView adds them) get none.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final int spanCount;

    private GridSpacingItemDecoration(int horizontalSpacing, int verticalSpacing, int spanCount) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.spanCount = spanCount;
    }

    public static GridSpacingItemDecoration newInstance(int horizontalSpacing, int verticalSpacing, int spanCount) {
        return new GridSpacingItemDecoration(horizontalSpacing, verticalSpacing, spanCount);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, or one of negative view type, gets no spacing.
        if (position < 0 || adapter.getItemViewType(position) < 0) {
            return;
        }
        int first = 0;
        // Counts the leading headers so columns start at the first item. The loop stops at or
        // before position, whose type is not negative.
        while (adapter.getItemViewType(first) < 0) {
            first++;
        }
        position -= first;
        int column = position % spanCount;
        // Each column gives up the same total width: spacing * (spanCount + 1) / spanCount.
        outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
        // Example: spacing 30 and spanCount 3 give left/right of 30/10, 20/20 and 10/30. That is
        // 30 between columns and 40 taken from each.
        outRect.right = (column + 1) * horizontalSpacing / spanCount;
        // Only the first row gets top spacing. Later rows get it from the bottom of the row above.
        outRect.top = position < spanCount ? verticalSpacing : 0;
        outRect.bottom = verticalSpacing;
    }
}
