// Stand-in for the com.custom.vg.list click callback of CustomListView, under the name this app calls.
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener {

    /** parent is always null: CustomListView is no AdapterView. */
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
