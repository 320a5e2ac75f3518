// Stand-in for RecyclerItemDecoration's ItemDecorations: in a vertical list, a drawable below each row of the chosen view types.
package com.github.priratix.recycleritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class ItemDecorations {

    public static Builder vertical(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final SparseArray<Drawable> dividers = new SparseArray<>();

        Builder(Context context) {
            this.context = context;
        }

        /** Rows of this view type get the drawable, as tall as its intrinsic height, below them. */
        public Builder type(int viewType, int drawableRes) {
            dividers.put(viewType, context.getDrawable(drawableRes));
            return this;
        }

        public RecyclerView.ItemDecoration create() {
            return new VerticalDecoration(dividers.clone());
        }
    }

    private static class VerticalDecoration extends RecyclerView.ItemDecoration {
        private final SparseArray<Drawable> dividers;

        VerticalDecoration(SparseArray<Drawable> dividers) {
            this.dividers = dividers;
        }

        private Drawable divider(View view, RecyclerView parent) {
            int position = parent.getChildAdapterPosition(view);
            if (position < 0 || parent.getAdapter() == null) {
                return null;
            }
            return dividers.get(parent.getAdapter().getItemViewType(position));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            Drawable divider = divider(view, parent);
            outRect.set(0, 0, 0, divider != null ? Math.max(0, divider.getIntrinsicHeight()) : 0);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                Drawable divider = divider(child, parent);
                if (divider == null || child.getVisibility() == View.GONE) {
                    continue;
                }
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                divider.setBounds(child.getLeft(), top, child.getRight(), top + Math.max(0, divider.getIntrinsicHeight()));
                divider.draw(c);
            }
        }
    }
}
