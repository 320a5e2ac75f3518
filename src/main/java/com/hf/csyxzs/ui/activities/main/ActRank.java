/*
 * Shows four rank lists in a ViewPager under a CommonTabLayout, each page a FragRank given its
 * rank type in a Bundle. A tap on a tab moves the pager, and a page change moves the tab highlight
 * and calls onPageSelected on the newly selected fragment.
 */
package com.hf.csyxzs.ui.activities.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.ui.activities.LazyFrag;
import com.hf.csyxzs.ui.activities.rank.FragRank;
import com.hf.csyxzs.ui.widgets.TabEntity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_tab_rank)
public class ActRank extends BaseActivity implements ViewPager.OnPageChangeListener {
    private PagerAdapter adapter;

    @ViewById(R.id.tl)
    CommonTabLayout tl;

    @ViewById(R.id.pager)
    ViewPager pager;

    /**
     * titles and rankTypes are parallel arrays: index i gives tab i both its label and its
     * "rank_type" argument, so the two must stay the same length.
     */
    private List<LazyFrag> fragments = new ArrayList<>();
    private String[] titles = {"网游榜", "破解榜", "飙升榜", "总榜单"};
    private String[] rankTypes = {"wy", "pj", "bs", "all"};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    @AfterViews
    void init() {
        for (int i = 0; i < titles.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("rank_type", rankTypes[i]);
            // The boolean is true only for index 0, the page shown first.
            fragments.add(FragRank.create(FragRank.class, i == 0, bundle));
            mTabEntities.add(new TabEntity(titles[i]));
        }

        adapter = new PagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Keeps two pages alive on each side of the current one. From page 0 that holds pages 1
        // and 2; from page 1 or 2 it holds all four.
        pager.setOffscreenPageLimit(2);
        pager.setCurrentItem(0);

        tl.setTabData(mTabEntities);
        tl.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                pager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // Added after setCurrentItem(0), so this listener gets no onPageSelected call for the
        // first page.
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        tl.setCurrentTab(position);
        fragments.get(position).onPageSelected(position);
    }

    private class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
