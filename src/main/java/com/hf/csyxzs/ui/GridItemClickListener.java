/*
 * Callback for a click on a grid item, passing its view, position and id.
 */
package com.hf.csyxzs.ui;

import android.view.View;

public interface GridItemClickListener {
    public void onGridItemClicked(View view, int position, long id);
}
