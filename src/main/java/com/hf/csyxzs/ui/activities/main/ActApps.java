/*
 * Shows three tabbed pages, FragFeatured, FragRank and FragCatalog, in a ViewPager under a tab
 * bar. init builds a tab entry per title, attaches the pager adapter, creates one LazyFrag per
 * class with the same bundle values, then links tabs and pager in both directions. Each page
 * change also moves the tab and is forwarded to that fragment's onPageSelected. titles, clazz and
 * frags are read by the same index, so they must stay in the same order and length.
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
import com.hf.csyxzs.ui.activities.recommend.FragCatalog;
import com.hf.csyxzs.ui.activities.recommend.FragFeatured;
import com.hf.csyxzs.ui.widgets.TabEntity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_tab_app)
public class ActApps extends BaseActivity implements ViewPager.OnPageChangeListener {

    @ViewById(R.id.tl)
    CommonTabLayout tl;

    @ViewById(R.id.pager)
    ViewPager pager;

    private PagerAdapter adapter;

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    private String[] titles = {"精选", "排行", "分类"};

    private Class[] clazz = {FragFeatured.class, FragRank.class, FragCatalog.class};

    private List<LazyFrag> frags = new ArrayList<>();

    @AfterViews
    void init() {
        for (String str : titles) {
            mTabEntities.add(new TabEntity(str));
        }
        pager.addOnPageChangeListener(this);
        adapter = new PagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // With three titles the limit is 2, which keeps all three pages attached once they have
        // been created.
        pager.setOffscreenPageLimit(titles.length - 1);
        pager.setCurrentItem(0);

        // i counts the loop so the boolean passed to create is true only for the first class,
        // FragFeatured.
        int i=0;
        for(Class cls:clazz){
            Bundle bundle = new Bundle();
            // Every fragment gets its own Bundle holding is_game false and rank_type "all".
            bundle.putBoolean("is_game", false);
            bundle.putString("rank_type", "all");
            frags.add(LazyFrag.create(cls, i==0, bundle));
            i++;
        }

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
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        tl.setCurrentTab(position);
        frags.get(position).onPageSelected(position);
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
            return frags.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from titles rather than frags, so getItem relies on frags holding
            // one fragment per title.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
