// Stand-in for PullToRefresh's PullToRefreshListView: PullToRefreshBase around a ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The library sets this list's id to android.R.id.list so a ListActivity or ListFragment
        // finds it. Here the base constructor sets the id to NO_ID instead.
        return new ListView(context, attrs);
    }
}
