/*
 * Full-screen swipeable image viewer. It takes a list of image URLs and a start index from the
 * launching Intent, shows one zoomable PhotoView page per URL, and keeps a "current/total" counter
 * in step as pages change. The adapter reads the shared images list, so the list is filled before
 * setAdapter is called.
 */
package com.hf.csyxzs.common;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.provider.DisplayImageHelper;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ActImageGallery extends BaseActivity {

    @Bind(R.id.pager)
    ViewPager pager;
    @Bind(R.id.tv_page)
    TextView tvPage;
    private List<String> images;
    private Adapter adapter;
    private int position;

    @OnClick(R.id.btn_nav_back)
    void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_gallery);
        ButterKnife.bind(this);
        images = getIntent().getStringArrayListExtra("images");
        position = getIntent().getIntExtra("position", 0);
        adapter = new Adapter();
        pager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so nearby images stay
        // loaded while swiping.
        pager.setOffscreenPageLimit(3);
        pager.setCurrentItem(position);
        // Page numbers are shown 1-based: starting at index 2 of 5 images displays "3/5".
        tvPage.setText(String.format("%d/%d", position + 1, images.size()));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the same 1-based format as the initial text and runs whenever a new page
                // becomes selected.
                tvPage.setText(String.format("%d/%d", position + 1, images.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private class Adapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list yields zero pages rather than an exception.
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page view itself as the key object, so an
            // identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String url = images.get(position);
            // The page is inflated with attachToRoot false and then added explicitly below,
            // because PagerAdapter expects instantiateItem to add the view to the container
            // itself.
            ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.pager_app_image_item, container, false);
            PhotoView iv = (PhotoView) view.findViewById(R.id.iv);
            DisplayImageHelper.displayImage(url, iv, DisplayImageHelper.appPicsPager());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned as the key.
            container.removeView((View) object);
        }
    }
}
