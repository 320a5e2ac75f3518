/*
 * Tab strip for a ViewPager, made of a RadioGroup of tabs and an indicator line that slides under
 * the selected tab. Checking a tab moves the pager. A page change checks the matching tab and
 * animates the line, then the page events go on to an optional outside listener. The
 * DownloadsPagerIndicator_ subclass binds the views and runs init, and setViewPager must be called
 * before any tab is clicked.
 */
package com.hf.csyxzs.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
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

@EViewGroup(R.layout.ui_downloads_page_indicator)
public class DownloadsPagerIndicator extends LinearLayout implements RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener{
    @ViewById(R.id.container)
    ViewGroup container;

    @ViewById(R.id.page_indicator_line)
    ImageView line;

    @ViewById(R.id.page_tabs)
    RadioGroup tabs;

    /**
     * Maps a tab's position to its view id, so onPageSelected can check the tab for a page index.
     */
    private SparseArray<Integer> idMaps = new SparseArray<Integer>();

    private ViewPager pager;
    private int lastIndex = 0;
    private ViewPager.OnPageChangeListener innerPageChangeListener;

    private int tabItemWidth;
    private boolean hasGetTabItemWidth;

    public DownloadsPagerIndicator(Context context) {
        super(context);
    }

    public DownloadsPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes over the pager's page change listener. An outside listener must be given through
     * setOnPageChangeListener to receive the forwarded events.
     */
    public void setViewPager(ViewPager pager){
        this.pager = pager;
        this.pager.setOnPageChangeListener(this);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener){
        this.innerPageChangeListener = listener;
    }

    @AfterViews
    void init(){
        if (isInEditMode()){
            return;
        }

        // Each tab's width is estimated as the screen width minus the container's side padding,
        // split evenly. A 1080-pixel screen with 20 pixels of padding on each side and 4 tabs
        // gives 1040 / 4 = 260.
        int width = DimenProvider.getInstance().getScreenSize()[0] - container.getPaddingLeft() - container.getPaddingRight();
        tabItemWidth = (int)((float)width / (float)tabs.getChildCount());

        for (int i=0;i<tabs.getChildCount();i++){
            View view = tabs.getChildAt(i);
            // The position stored as the tag is what onCheckedChanged reads back to choose the
            // page.
            view.setTag(i);
            idMaps.put(i, view.getId());
        }

        this.tabs.setOnCheckedChangeListener(this);

        line.getLayoutParams().width = tabItemWidth;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View view = findViewById(checkedId);
        int index = (int) view.getTag();
        pager.setCurrentItem(index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (this.innerPageChangeListener != null){
            innerPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.innerPageChangeListener != null){
            innerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {

        // This class never sets hasGetTabItemWidth, so each call takes the first tab's current
        // measured width and replaces the estimate from init.
        if (!hasGetTabItemWidth){
                tabItemWidth = tabs.getChildAt(0).getWidth();
        }


        tabs.check(idMaps.get(position));
        if (lastIndex != position){
            // The line's layout position never changes, so each animation runs from the old tab's
            // offset to the new one, and setFillAfter holds it there. Moving from page 0 to page 2
            // with 260-pixel tabs slides it from 0 to 520.
            int offset =  (position - lastIndex) * tabItemWidth;
            Animation animation = new TranslateAnimation(lastIndex * tabItemWidth,
                    lastIndex * tabItemWidth + offset, 0, 0);
            animation.setDuration(300);
            animation.setFillAfter(true);

            startLineAnimation(animation);

        }
        lastIndex = position;

        if (this.innerPageChangeListener != null){
            innerPageChangeListener.onPageSelected(position);
        }
    }

    @UiThread(delay = 50)
    void startLineAnimation(Animation animation){
        line.startAnimation(animation);
    }
}
