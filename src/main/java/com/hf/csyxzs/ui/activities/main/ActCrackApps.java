/*
 * Shows one category's apps on two swipeable pages, newest and hot, each a FragCrackApps built
 * from the catId extra and its own type. The tab bar and the ViewPager drive each other: selecting
 * a tab moves the pager, and any page change highlights the matching tab and notifies that
 * fragment through onPageSelected. fragments and titles are indexed by the same position, so their
 * order must match.
 */
package com.hf.csyxzs.ui.activities.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.ui.activities.LazyFrag;
import com.hf.csyxzs.ui.activities.crack.FragCrackApps;
import com.hf.csyxzs.ui.widgets.TabEntity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_crack_apps)
public class ActCrackApps extends BaseActivity implements ViewPager.OnPageChangeListener {
    @Extra
    int catId;
    @Extra
    String name;

    @ViewById(R.id.btn_nav_back)
    TextView tvBack;

    @ViewById(R.id.pager)
    ViewPager pager;
    @ViewById(R.id.tl)
    CommonTabLayout tl;
    @AfterViews
    void init() {
        // The back button also serves as the title, showing the category name passed in.
        tvBack.setText(name);

        // Both fragments get the same cat_id and differ only in type.
        Bundle newestArgs = new Bundle();
        newestArgs.putInt("cat_id", catId);
        newestArgs.putInt("type", FragCrackApps.TYPE_NEWEST);
        fragNewest = FragCrackApps.create(FragCrackApps.class, true, newestArgs);

        Bundle hotArgs = new Bundle();
        hotArgs.putInt("cat_id", catId);
        hotArgs.putInt("type", FragCrackApps.TYPE_HOT);
        fragHot = FragCrackApps.create(FragCrackApps.class, false, hotArgs);

        //setup pager adapter and bind to pager viewpager
        fragments.add(fragNewest);
        fragments.add(fragHot);
        adapter = new PagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // The limit equals the page count, so with two pages both fragments stay created when
        // switching between them.
        pager.setOffscreenPageLimit(fragments.size());
        pager.setCurrentItem(0);

        // Tabs are built from titles in array order, so tab 0 is the newest page and tab 1 the hot
        // page, matching fragments.
        for (String tab : titles) {
            mTabEntities.add(new TabEntity(tab));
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
        // Added after setCurrentItem(0), so that initial selection does not call onPageSelected
        // here.
        pager.addOnPageChangeListener(this);

    }

    @Click(R.id.btn_nav_back)
    void back() {
        finish();
    }

    private PagerAdapter adapter;
    private FragCrackApps fragNewest, fragHot;
    private List<LazyFrag> fragments = new ArrayList<>();
    private String[] titles = {"最新游戏", "热门游戏"};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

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
            // fragments is set at declaration, so this normally returns 2 once init has filled it.
            return (fragments == null) ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same titles array as the tab bar, so page and tab names stay identical.
            return titles[position];
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        tl.setCurrentTab(position);

        // Tells the LazyFrag at that page it has become visible; for example, swiping to page 1
        // calls fragHot.onPageSelected(1).
        fragments.get(position).onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
