// Stand-in for InfiniteViewPager's InfinitePagerAdapter: repeats getItemCount() items many times over, so the pager can go on in either direction, and hands destroyed views back to getView as convertView.
package com.zanlabs.widget.infiniteviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class InfinitePagerAdapter extends PagerAdapter {

    /** How many times the items repeat; the pager starts in the middle. */
    static final int LOOPS = 200;

    private final List<View> recycled = new ArrayList<>();

    public abstract int getItemCount();

    public abstract View getView(int position, View convertView, ViewGroup container);

    /** One item (or none) does not repeat. */
    @Override
    public int getCount() {
        int items = getItemCount();
        return items > 1 ? items * LOOPS : items;
    }

    int startPosition() {
        int items = getItemCount();
        return items > 1 ? items * (LOOPS / 2) : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
        View view = getView(position % getItemCount(), convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        recycled.add((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
