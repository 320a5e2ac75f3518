/*
 * Two-tab page that switches between app catalogs and game catalogs, each shown by a
 * CatalogListFragment in a ViewPager. init only builds the two fragments. The pager adapter is
 * attached in onViewPageFirstDisplay, so neither list loads until this page is first shown. The
 * buttons move the pager, and onPageSelected keeps the button selection in step.
 */
package com.hf.csyxzs;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.hf.csyxzs.adapter.ChildFragmentPageAdapter;
import com.hf.csyxzs.ui.ViewPageFragmentStartLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_catalog_page)
public class CatalogPageFragment extends Fragment implements ViewPageFragmentStartLoadingListener, ViewPager.OnPageChangeListener {
    @ViewById(R.id.pager)
    ViewPager pager;
    @ViewById(R.id.btn_catalog_app)
    Button btnApp;
    @ViewById(R.id.btn_catalog_game)
    Button btnGame;

    private CatalogListFragment appFragment;
    private CatalogListFragment gameFragment;
    private List<Fragment> fragments = new ArrayList<>();
    private ChildFragmentPageAdapter adapter;

    private boolean isFirstDisplay = false;

    @AfterViews
    void init() {
        // The app tab starts selected, matching pager item 0.
        btnApp.setSelected(true);
        appFragment = CatalogListFragment_.builder().isGame(false).build();
        gameFragment = CatalogListFragment_.builder().isGame(true).build();
    }

    @Click(R.id.btn_catalog_app)
    void appClicked() {
        // Skipped when that page is already current.
        if (pager.getCurrentItem() != 0)
            pager.setCurrentItem(0);
    }

    @Click(R.id.btn_catalog_game)
    void gameClicked() {
        if (pager.getCurrentItem() != 1)
            pager.setCurrentItem(1);
    }

    @Override
    public void onViewPageFirstDisplay() {
        // The flag makes the adapter setup run once; later calls do nothing. It relies on init
        // having built both fragments first.
        if (!isFirstDisplay) {
            isFirstDisplay = true;
            fragments.add(appFragment);
            fragments.add(gameFragment);
            // Built from this fragment, so the two lists are its child fragments.
            adapter = new ChildFragmentPageAdapter(this);
            adapter.setFragments(fragments);
            pager.setAdapter(adapter);
            // With a limit of 2, both lists stay alive, so switching tabs does not recreate them
            // and reload the catalogs.
            pager.setOffscreenPageLimit(fragments.size());
            pager.setOnPageChangeListener(this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 counts as the game tab.
        btnApp.setSelected(position == 0);
        btnGame.setSelected(position != 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
