/*
 * Turns a flat item list into ListView rows: getCount rounds the item count up to whole rows, and
 * getView fills a horizontal LinearLayout with numColumns equal-width cells, offering each
 * existing cell back to the subclass's getItemView as its convertView.
 */
package com.hf.csyxzs.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Shows getItemCount() items in a ListView as rows of numColumns cells; a click on a cell goes to
 * the GridItemClickListener with the item's position and id.
 */
public abstract class ListAsGridBaseAdapter extends BaseAdapter {

    private final Context context;
    private int numColumns = 1;
    private GridItemClickListener onGridClickListener;

    public ListAsGridBaseAdapter(Context context) {
        this.context = context;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        // The row count depends on numColumns, so the list has to rebuild its rows.
        notifyDataSetChanged();
    }

    public void setOnGridClickListener(GridItemClickListener listener) {
        this.onGridClickListener = listener;
    }

    public abstract int getItemCount();

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        // Ceiling division: 7 items in 3 columns give (7+2)/3 = 3 rows, and 0 items give 0;
        // numColumns must be at least 1.
        return (getItemCount() + numColumns - 1) / numColumns;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        LinearLayout rowView = (LinearLayout) convertView;
        if (rowView == null) {
            rowView = new LinearLayout(context);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
        }
        for (int column = 0; column < numColumns; column++) {
            // Row 2 of a 3-column grid holds positions 6, 7 and 8.
            int position = row * numColumns + column;
            View old = column < rowView.getChildCount() ? rowView.getChildAt(column) : null;
            // Trailing cells of the last row are made INVISIBLE, not removed, so the others keep
            // their widths and the cell can be shown again when the row is reused.
            if (position >= getItemCount()) {
                if (old != null) {
                    old.setVisibility(View.INVISIBLE);
                }
                continue;
            }
            View cell = getItemView(position, old, rowView);
            cell.setVisibility(View.VISIBLE);
            // A new view replaces the old one at the same index so the columns stay in order.
            if (cell != old) {
                if (old != null) {
                    rowView.removeViewAt(column);
                }
                // Width 0 with weight 1 gives every column an equal share of the row.
                rowView.addView(cell, column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            // position is captured per cell, so each click reports its own item even in a reused
            // row; the listener field is read at click time, so it may be set after binding.
            cell.setOnClickListener(v -> {
                if (onGridClickListener != null) {
                    onGridClickListener.onGridItemClicked(v, position, getItemId(position));
                }
            });
        }
        return rowView;
    }
}
