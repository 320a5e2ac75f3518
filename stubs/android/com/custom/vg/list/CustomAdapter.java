// Stand-in for the com.custom.vg.list adapter: a BaseAdapter whose item ids are the positions.
package com.custom.vg.list;

import android.widget.BaseAdapter;

public abstract class CustomAdapter extends BaseAdapter {

    @Override
    public long getItemId(int position) {
        return position;
    }
}
