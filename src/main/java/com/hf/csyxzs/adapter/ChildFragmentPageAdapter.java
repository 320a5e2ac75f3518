/*
 * Serves a ViewPager nested in a fragment, taking its pages from a list handed over later through
 * setFragments.
 */
package com.hf.csyxzs.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager inside a fragment: the pages are that fragment's child fragments.
 */
public class ChildFragmentPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public ChildFragmentPageAdapter(Fragment parent) {
        // Using the parent's child FragmentManager makes the pages children of that fragment
        // rather than of the activity.
        super(parent.getChildFragmentManager());
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Zero pages until setFragments gives a non-null list.
        return fragments == null ? 0 : fragments.size();
    }
}
