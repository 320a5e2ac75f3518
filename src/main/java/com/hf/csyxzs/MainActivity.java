/*
 * Hosts six tab fragments in a ViewPager with a page indicator: three EssenceFragment instances
 * for essence, applications and games, then the special, catalogue and rank pages. onPageSelected
 * lets any fragment implementing ViewPageFragmentStartLoadingListener start its first load, and
 * two toolbar clicks open search and downloads.
 */
package com.hf.csyxzs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.hf.csyxzs.ui.PagerIndicator;
import com.hf.csyxzs.ui.ViewPageFragmentStartLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_main)
public class MainActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

    @ViewById(R.id.pager)
    ViewPager pager;

    @ViewById(R.id.page_indicators)
    PagerIndicator pageIndicator;

    private EssenceFragment essenceFragment;
    private EssenceFragment appsFragment;
    private EssenceFragment gamesFragment;
    private CatalogPageFragment catalogPageFragment;
    private SpecialFragment  specialFragment;
    private RankFragment rankFragment;

    private MainPagerAdapter adapter;
    private List<Fragment> fragments = new ArrayList<>();

    @AfterViews
    void init() {
        // Only the essence tab auto-loads, as it is shown first; the apps and games tabs load on
        // first selection.
        essenceFragment = EssenceFragment_.builder().autoLoadData(true).appType(EssenceFragment.APP_TYPE_ESSENCE).build();
        appsFragment = EssenceFragment_.builder().appType(EssenceFragment.APP_TYPE_APPLICATION).build();
        gamesFragment = EssenceFragment_.builder().appType(EssenceFragment.APP_TYPE_GAME).build();
        catalogPageFragment = CatalogPageFragment_.builder().build();
        specialFragment = SpecialFragment_.builder().build();
        rankFragment = RankFragment_.builder().build();
        // This list order fixes the tab order; the adapter and onPageSelected both index it by
        // position.
        fragments.add(essenceFragment);
        fragments.add(appsFragment);
        fragments.add(gamesFragment);
        fragments.add(specialFragment);
        fragments.add(catalogPageFragment);
        fragments.add(rankFragment);
        adapter = new MainPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // A limit equal to the page count keeps all six pages attached, so loaded data survives
        // swiping away.
        pager.setOffscreenPageLimit(fragments.size());
        pager.setCurrentItem(0);
        // EssenceFragment passes the pager to its adapter only in init, so it must be set before
        // that fragment's view is built.
        essenceFragment.setParentPager(pager);
        pageIndicator.setViewPager(pager);
        pageIndicator.setOnPageChangeListener(this);
    }

    @Click(R.id.imgv_search)
    void search() {
        SearchActivity_.intent(this).start();
    }

    @Click(R.id.imgv_download)
    void btnDownloadClicked() {
        DownloadsActivity_.intent(this).start();
    }


    private class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter keeps each fragment it gets here, so these instances are the
            // ones shown.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Fragment fragment =  fragments.get(position);
        if (fragment instanceof ViewPageFragmentStartLoadingListener) {
            ((ViewPageFragmentStartLoadingListener)fragment).onViewPageFirstDisplay();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
