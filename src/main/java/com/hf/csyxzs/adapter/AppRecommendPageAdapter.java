/*
 * Pages a ViewPager through a list of recommends, one stretched ImageView per page that loads the
 * recommend's picture. instantiateItem builds a page, adds it to the container and returns the
 * view itself as the page's key; isViewFromObject matches key and view by identity, and
 * destroyItem removes that view again.
 */
package com.hf.csyxzs.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.AppRecommend;
import com.hf.csyxzs.provider.DisplayImageHelper;

import java.util.List;

/**
 * Banner pages, one per recommend, each its picture, with the banner picture as placeholder.
 */
public class AppRecommendPageAdapter extends PagerAdapter {

    private List<AppRecommend> recommends;

    public AppRecommendPageAdapter() {
    }

    /**
     * Only stores the list; the pager sees a new page count only after notifyDataSetChanged is
     * called on it.
     */
    public void setRecommends(List<AppRecommend> recommends) {
        this.recommends = recommends;
    }

    @Override
    public int getCount() {
        // A null list, before setRecommends has run, counts as zero pages.
        return recommends == null ? 0 : recommends.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // The placeholder drawable shows until the picture arrives; FIT_XY above stretches either
        // one to fill the page.
        DisplayImageHelper.displayImage(recommends.get(position).getPicUrl(), view,
                DisplayImageHelper.setLoadingResource(R.drawable.bj_jiaodiantu));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
