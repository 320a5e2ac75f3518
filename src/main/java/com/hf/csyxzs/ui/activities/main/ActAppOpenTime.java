/*
 * Hosts two FragOpenTimeToday pages in a ViewPager under a tab bar: one created with no bundle and
 * one whose bundle has "is_today" set to false. After the views are bound, init builds both
 * fragments, hands them to a FragmentPagerAdapter, fills the tabs from titles and links tabs and
 * pager. A tab tap moves the pager, and a page change moves the tab and calls onPageSelected on
 * that page's fragment. The back button finishes the activity.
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
import com.hf.csyxzs.ui.activities.opentime.FragOpenTimeToday;
import com.hf.csyxzs.ui.widgets.TabEntity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_app_open_time)
public class ActAppOpenTime extends BaseActivity implements ViewPager.OnPageChangeListener {

    @ViewById(R.id.pager)
    ViewPager pager;

    @ViewById(R.id.tl)
    CommonTabLayout tl;

    private FragOpenTimeToday fragToday;
    private FragOpenTimeToday fragComing;

    private List<LazyFrag> fragments = new ArrayList<>();
    private PagerAdapter adapter;

    private String[] titles = {"今日开服", "即将开服"};

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    @AfterViews
    void init() {
        // The boolean argument is true here and false for fragComing, so only the first page
        // passes true.
        fragToday = FragOpenTimeToday.create(FragOpenTimeToday.class, true);

        Bundle bundle = new Bundle();
        bundle.putBoolean("is_today", false);
        fragComing = FragOpenTimeToday.create(FragOpenTimeToday.class, false, bundle);

        fragments.add(fragToday);
        fragments.add(fragComing);

        adapter = new PagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // The limit equals the page count, 2, so both pages stay attached and switching tabs does
        // not rebuild either fragment's view.
        pager.setOffscreenPageLimit(fragments.size());
        pager.setCurrentItem(0);

        for (String str : titles) {
            mTabEntities.add(new TabEntity(str));
        }
        tl.setTabData(mTabEntities);
        // Tab positions equal pager positions because titles and fragments are in the same order;
        // a reselect does nothing.
        tl.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                pager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        pager.addOnPageChangeListener(this);
    }

    @Click(R.id.btn_back)
    void back() {
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        tl.setCurrentTab(position);
        // fragments, titles and the tab entities share indexes, so a new page must go into
        // fragments and titles at the same position.
        fragments.get(position).onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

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
            // The count comes from fragments while getPageTitle indexes titles by the same
            // position, so both need the same length.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
