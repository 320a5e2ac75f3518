/*
 * Shows one category's apps on two swipeable pages, newest first and most downloaded first, under
 * a tab bar kept in step with the pager. catId, name and isGame arrive as intent extras. After the
 * views are injected, init picks game or app tab titles and builds two FragCatApps with the same
 * catId but opposite KEY_IS_NEW. It then links the two controls both ways: a tab tap moves the
 * pager, and a page change moves the tab and tells that page's fragment through onPageSelected.
 * The fragments list and the titles array share indexes, with position 0 newest and 1 hot.
 */
package com.hf.csyxzs.ui.activities.cat;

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
import com.hf.csyxzs.ui.widgets.TabEntity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_cat_apps)
public class ActCatApps extends BaseActivity implements ViewPager.OnPageChangeListener {
  private PagerAdapter adapter;
  private FragCatApps fragNewest, fragHot;
  private List<FragCatApps> fragments = new ArrayList<>();
  /**
   * These are the game titles. init replaces them when isGame is false, and index i must name
   * fragments entry i.
   */
  private String[] titles = {"最新游戏", "热门游戏"};
  private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

  @Extra int catId;
  @Extra String name;
  @Extra boolean isGame;

  @ViewById(R.id.tl) CommonTabLayout tl;
  @ViewById(R.id.pager) ViewPager pager;
  @ViewById(R.id.btn_nav_back) TextView tvBack;

  @AfterViews void init() {
    // The titles have to be chosen before the tab loop below turns them into tabs.
    if (!isGame) {
      titles = new String[] {"最新应用", "热门应用"};
    }

    tvBack.setText(name);

    Bundle bundle = new Bundle();
    // KEY_IS_NEW true makes the fragment sort by most recently updated, and false makes it sort by
    // downloads.
    bundle.putBoolean(FragCatApps.KEY_IS_NEW, true);
    bundle.putInt(FragCatApps.KEY_CAT_ID, catId);
    fragNewest = FragCatApps.create(FragCatApps.class, true, bundle);
    Bundle bundle2 = new Bundle();
    bundle2.putBoolean(FragCatApps.KEY_IS_NEW, false);
    bundle2.putInt(FragCatApps.KEY_CAT_ID, catId);
    fragHot = FragCatApps.create(FragCatApps.class, false, bundle2);

    fragments.add(fragNewest);
    fragments.add(fragHot);
    adapter = new PagerAdapter(getSupportFragmentManager());
    pager.setAdapter(adapter);
    // A limit equal to the page count keeps every page's fragment alive, so switching tabs does
    // not rebuild a page or reload its list.
    pager.setOffscreenPageLimit(fragments.size());
    pager.setCurrentItem(0);

    // One tab is made per title. That matches the two fragments because both arrays hold two
    // entries.
    for (String title : titles) {
      mTabEntities.add(new TabEntity(title));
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
    // Page changes, including swipes, reach onPageSelected below, which moves the tab. This closes
    // the loop with the tab listener above.
    pager.addOnPageChangeListener(this);
  }

  @Click(R.id.btn_nav_back) void back() {
    finish();
  }

  private class PagerAdapter extends FragmentPagerAdapter {
    public PagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // It returns the instances built in init rather than creating new ones, so the pages are the
      // same objects held in fragments.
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

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    // Keeps the tab bar on the page just shown when the user swipes instead of tapping a tab.
    tl.setCurrentTab(position);
    fragments.get(position).onPageSelected(position);
  }
}
