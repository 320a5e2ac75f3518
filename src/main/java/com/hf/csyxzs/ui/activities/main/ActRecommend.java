/*
 * Shows five recommendation pages in a ViewPager under a CommonTabLayout. Each page is a LazyFrag
 * of the class at the same index in clazz, and every one is given "is_game" set to true. The pager
 * opens on page 1 rather than page 0. The tabs and the pager follow each other in both directions,
 * and each newly selected fragment gets an onPageSelected call.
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
import com.hf.csyxzs.ui.activities.recommend.FragCatalog;
import com.hf.csyxzs.ui.activities.recommend.FragFeatured;
import com.hf.csyxzs.ui.activities.recommend.FragNewest;
import com.hf.csyxzs.ui.activities.recommend.FragRequired;
import com.hf.csyxzs.ui.activities.recommend.FragTopic;
import com.hf.csyxzs.ui.widgets.TabEntity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_tab_recommend)
public class ActRecommend extends BaseActivity implements ViewPager.OnPageChangeListener {
    private PagerAdapter adapter;

    @ViewById(R.id.tl)
    CommonTabLayout tl;

    @ViewById(R.id.pager)
    ViewPager pager;

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private String[] titles = {"分类", "精选", "最新", "必备", "专题"};
    /**
     * clazz and titles are parallel, and getCount returns a fixed 5. All three must change
     * together, or frags.get will go out of range.
     */
    private Class[] clazz = {FragCatalog.class, FragFeatured.class, FragNewest.class, FragRequired.class, FragTopic.class};
    private List<LazyFrag> frags = new ArrayList<>();

    @AfterViews
    void init() {
        for (String title : titles) {
            mTabEntities.add(new TabEntity(title));
        }
        tl.setTabData(mTabEntities);
        int i = 0;
        for (Class cls : clazz) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_game", true);
            // The boolean is true only for i == 1, the page opened first below.
            frags.add(LazyFrag.create(cls, i == 1, bundle));
            i++;
        }

        // Registered before setCurrentItem(1, false), so that jump fires onPageSelected(1). This
        // highlights tab 1 and calls onPageSelected on that fragment.
        pager.addOnPageChangeListener(this);
        adapter = new PagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Keeping three pages on each side means that, from page 1, indices 0 to 4 are all in
        // range, so all five fragments stay alive.
        pager.setOffscreenPageLimit(3);
        tl.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                pager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // Passing false skips the scroll animation, so the screen opens directly on tab 1.
        pager.setCurrentItem(1, false);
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
        frags.get(position).onPageSelected(position);
    }

    private class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return frags.get(position);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
