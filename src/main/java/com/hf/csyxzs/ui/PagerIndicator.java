/*
 * A tab strip of radio buttons with a sliding underline, kept in step with a ViewPager in both
 * directions. Checking a tab sets the pager's current page. When a page is selected, the matching
 * tab is checked and the line animates from the previous tab to the new one. The indicator
 * registers itself as the pager's page listener and forwards every page event to an optional
 * second listener. The generated subclass injects the view fields and calls init after inflation.
 */
package com.hf.csyxzs.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.hf.csyxzs.R;
import com.hf.csyxzs.provider.DimenProvider;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Pager 指示器
 */
@EViewGroup(R.layout.ui_pageindicator)
public class PagerIndicator extends LinearLayout
        implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    @ViewById(R.id.page_tabs)
    RadioGroup tabs;
    @ViewById(R.id.page_indicator_line)
    ImageView line;

    /**
     * Maps tab position to RadioButton id; filled in init and read in onPageSelected to check the
     * right tab.
     */
    private SparseArray<Integer> idMaps = new SparseArray<>();

    private ViewPager pager;
    private ViewPager.OnPageChangeListener innerPageChangeListener;
    /**
     * Starts at 0, matching the line's first position under the first tab.
     */
    private int lastIndex = 0;
    private int tabItemWidth;
    private boolean hasGetTabItemWidth;

    public PagerIndicator(Context context) {
        super(context);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Replaces whatever page listener the pager had; other code that needs page events should use
     * setOnPageChangeListener on this view.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        this.pager.setOnPageChangeListener(this);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.innerPageChangeListener = listener;
    }

    @AfterViews
    void init() {
        // Starting width is one sixth of the screen width, for example 1080 px gives 180 px.
        tabItemWidth = (int) (DimenProvider.getInstance().getScreenSize()[0] / 6f);
        //初始化RadioButton的id mapping，用于按tab切换时设置对应的RadioButton选中
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View itemView = tabs.getChildAt(i);
            // The tag holds the position, which onCheckedChanged reads back to choose the page.
            itemView.setTag(i);
            idMaps.put(i, itemView.getId());
        }
        tabs.setOnCheckedChangeListener(this);
        //设置line与Item同宽
        line.getLayoutParams().width = tabItemWidth;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Maps the checked id to a page through the tag; setViewPager must have been called first.
        // The pager then calls onPageSelected, which checks the same id, and RadioGroup ignores
        // checking an id that is already checked.
        View view = findViewById(id);
        int index = (int) view.getTag();
        pager.setCurrentItem(index);
    }

    //--------------------pagerIndicate在滑动时联动------------------------------
    @Override
    public void onPageScrollStateChanged(int state) {
        if (innerPageChangeListener != null)
            innerPageChangeListener.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (innerPageChangeListener != null) {
            innerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int index) {
        // Replaces the screen-based estimate with the measured width of the first tab.
        if (!hasGetTabItemWidth) { //计算Item的宽度
            tabItemWidth = tabs.getChildAt(0).getWidth();
        }
        //选中对应的tab
        tabs.check(idMaps.get(index));
        //设置对应线动画
        if (this.lastIndex != index) {
            // The translation is measured from the line's laid-out spot under tab 0. For example,
            // from tab 1 to tab 3 at 180 px, toX is 360 and the line moves from 180 to 540;
            // setFillAfter keeps it there.
            int toX = tabItemWidth * (index - lastIndex);
            Animation animation = new TranslateAnimation(lastIndex * tabItemWidth, lastIndex * tabItemWidth+toX, 0, 0);
            animation.setDuration(300);
            animation.setFillAfter(true);
            startLineAnimation(animation);
        }

        // Updated even when no animation ran, so the next move starts from the current tab.
        this.lastIndex = index;

        if (innerPageChangeListener != null) {
            innerPageChangeListener.onPageSelected(index);
        }
    }

    /**
     * The generated subclass posts this call to the UI thread 50 ms later.
     */
    @UiThread(delay = 50)
    void startLineAnimation(Animation animation) {
        line.startAnimation(animation);
    }
}
