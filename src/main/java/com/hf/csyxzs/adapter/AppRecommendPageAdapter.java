package com.hf.csyxzs.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.AppRecommend;

import java.util.List;

/**
 * Banner pages, one per recommend, each the banner picture.
 */
public class AppRecommendPageAdapter extends PagerAdapter {

    private List<AppRecommend> recommends;

    public AppRecommendPageAdapter() {
    }

    public void setRecommends(List<AppRecommend> recommends) {
        this.recommends = recommends;
    }

    @Override
    public int getCount() {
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
        view.setImageResource(R.drawable.bj_jiaodiantu);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
