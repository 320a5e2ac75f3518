/*
 * Hosts four download-related tabs in a ViewPager, with an indicator bound to the pager. init
 * builds the fragments, and their order in `fragments` sets each page's index. The activity is
 * subscribed to AppDownloadEvent on EventBus from init until onDestroy.
 */
package com.hf.csyxzs;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.hf.csyxzs.adapter.BaseFragmentPageAdapter;
import com.hf.csyxzs.event.AppDownloadEvent;
import com.hf.csyxzs.ui.DownloadsPagerIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_downloads)
public class DownloadsActivity extends BaseFragmentActivity {
    @ViewById(R.id.pager)
    ViewPager pager;
    @ViewById(R.id.page_indicators)
    DownloadsPagerIndicator pagerIndicator;

    private BaseFragmentPageAdapter adapter;

    private DownloadingFragment downloadingFragment;
    private DownloadedFragment downloadedFragment;
    private UpgradeFragment upgradeFragment;
    private UninstallFragment uninstallFragment;
    private List<Fragment> fragments = new ArrayList<>();

    @AfterViews
    void init() {
        downloadingFragment = DownloadingFragment_.builder().build();
        downloadedFragment = DownloadedFragment_.builder().build();
        upgradeFragment = UpgradeFragment_.builder().build();
        uninstallFragment = UninstallFragment_.builder().build();
        // Page order is 0 downloading, 1 downloaded, 2 upgrade and 3 uninstall.
        fragments.add(downloadingFragment);
        fragments.add(downloadedFragment);
        fragments.add(upgradeFragment);
        fragments.add(uninstallFragment);
        // The support fragment manager is used because the pages belong directly to this activity.
        adapter = new BaseFragmentPageAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        // Bound after the adapter is set, so the indicator sees all four pages.
        pagerIndicator.setViewPager(pager);
        EventBus.getDefault().register(this);
    }

    @Click(R.id.btn_nav_left)
    void back() {
        finish();
    }

    public void onEventMainThread(AppDownloadEvent event) {
        // No event is handled here yet
        switch (event.getEvent()) {
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so no event reaches an activity that is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
