/*
 * Header holding a swipeable pager of recommendation pages with a circle indicator below it. Once
 * views are bound, init creates the adapter and sizes the pager to the height of the bj_jiaodiantu
 * drawable; setRecommends then loads data and attaches adapter and indicator; setParentPager links
 * this inner pager to an outer ViewPager and to the list containing the header, so horizontal
 * swipes on the header reach the inner pager.
 */
package com.hf.csyxzs.viewholder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hf.csyxzs.R;
import com.hf.csyxzs.adapter.AppRecommendPageAdapter;
import com.hf.csyxzs.bean.AppRecommend;
import com.hf.csyxzs.ui.ChildViewPager;
import com.hf.csyxzs.utils.BitmapUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.holder_app_recommend_header)
public class AppRecommendHeaderView extends LinearLayout implements ViewPager.OnPageChangeListener {

    @ViewById(R.id.pager)
    ChildViewPager pager;
    @ViewById(R.id.indicator)
    CirclePageIndicator circlePageIndicator;

    private AppRecommendPageAdapter adapter;
    /**
     * Private copy of the last list given to setRecommends; each call replaces its whole contents.
     */
    private List<AppRecommend> recommends = new ArrayList<AppRecommend>();

    public AppRecommendHeaderView(Context context) {
        super(context);
    }

    @AfterViews
    void init() {
        // Runs after view injection, so pager and indicator are non-null here; setRecommends
        // depends on the adapter created here.
        adapter = new AppRecommendPageAdapter();
        pager.setOnPageChangeListener(this);
        // Pager height is the drawable's intrinsic height, index 1 of the width-height pair
        // returned by BitmapUtils.
        int height = BitmapUtils.getDrawableWH(getContext(), R.drawable.bj_jiaodiantu)[1];
        pager.getLayoutParams().height = height;
        float density = getResources().getDisplayMetrics().density;
        circlePageIndicator.setStrokeWidth(1);
        // Radius is 3 dp in pixels, e.g. density 2.0 gives 6 px, while the stroke width is a raw 1
        // px.
        circlePageIndicator.setRadius(3 * density);
    }

    public void setRecommends(List<AppRecommend> recommends) {
        this.recommends.clear();
        this.recommends.addAll(recommends);
        adapter.setRecommends(recommends);
        // Setting the adapter again makes the pager show the new pages; the indicator's
        // setViewPager takes over the pager's page listener, so this view then registers with the
        // indicator to keep getting page events.
        pager.setAdapter(adapter);
        circlePageIndicator.setViewPager(pager);
        circlePageIndicator.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setParentPager(final ViewPager parentPager, final ViewGroup parentAdapterView) {
        // The pager's tag marks that linking is done, so repeated calls add the parent link and
        // touch listener only once, and later calls with other parents have no effect.
        if (pager.getTag() == null) {
            pager.setTag(true);
            pager.setParentViewPager(parentPager, parentAdapterView);
            pager.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On each touch the list holding the header is told not to intercept the
                    // gesture, so it does not claim it as a vertical scroll; returning false
                    // leaves the event to the pager.
                    parentAdapterView.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }
    }
}
