/*
 * Shows a swipeable intro of five full-screen images, one fragment per image, with a page
 * indicator that disappears on the last page. Only the last fragment shows a start button. Tapping
 * it records in the preferences that the intro has been seen, opens the main activity and closes
 * this one. The adapter creates fragments lazily and caches them by position in a map it shares
 * with the activity.
 */
package com.hf.csyxzs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.hf.csyxzs.provider.UserPrefs_;
import com.hf.csyxzs.ui.activities.main.ActMain_;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.act_splash)
public class SplashActivity extends BaseFragmentActivity {

    /**
     * Created in initViews and read by the page listener to find the last position.
     */
    private PageAdapter adapter;

    @EFragment(R.layout.frag_splash)
    public static class SplashFragment extends Fragment {

        @FragmentArg
        int resId;
        @FragmentArg
        boolean isLast;

        @Pref
        UserPrefs_ prefs;

        @ViewById(R.id.frame)
        FrameLayout frame;
        @ViewById(R.id.btn_start)
        Button btnStart;

        /**
         * By the time this runs, resId and isLast already hold the values the builder put in the
         * fragment's arguments.
         */
        @AfterViews
        void initViews() {
            frame.setBackgroundResource(resId);
            btnStart.setVisibility(isLast ? View.VISIBLE : View.GONE);
        }

        @Click(R.id.btn_start)
        void start() {
            // The flag is written before the main screen starts, so a later launch can see the
            // intro was already shown.
            prefs.isSplashFirst().put(false);
            ActMain_.intent(getActivity()).start();
            // Finishing takes the intro off the back stack, so Back from the main screen does not
            // return here.
            getActivity().finish();
        }
    }

    @ViewById(R.id.pager)
    ViewPager pager;
    @ViewById(R.id.indicator)
    CirclePageIndicator indicator;

    /**
     * Pages follow this array's order, its length is the page count, and only the page for the
     * last entry gets the start button.
     */
    private int[] ids = new int[] { R.drawable.start_1, R.drawable.start_2, R.drawable.start_3, R.drawable.start_4, R.drawable.start_5 };
    private SparseArray<Fragment> frags = new SparseArray<Fragment>();

    @AfterViews
    void initViews() {
        // Drops fragments cached by an earlier view setup, so getItem builds new ones for the new
        // adapter.
        frags.clear();

        adapter = new PageAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        // The indicator registers itself as the pager's listener, so page changes are observed
        // through the indicator and not the pager.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With five images the last index is 4: selecting page 4 hides the dots, and going
                // back to pages 0 to 3 shows them again.
                if (position == adapter.getCount() - 1) {
                    indicator.setVisibility(View.GONE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The map keeps each built instance, so a repeated request for a position returns the
            // same fragment.
            Fragment frag = frags.get(position);
            if (frag == null) {
                // For position 4 this builds a fragment with the fifth drawable and isLast true.
                frag = SplashActivity_.SplashFragment_.builder().resId(ids[position]).isLast(position == getCount() - 1)
                        .build();
                frags.put(position, frag);
            }

            return frag;
        }

        @Override
        public int getCount() {
            return ids.length;
        }
    }
}
