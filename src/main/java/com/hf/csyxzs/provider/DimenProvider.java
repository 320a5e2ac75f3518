/*
 * Lazily created singleton that measures the screen and several drawables once, so layout code can
 * size grids, banners, catalog icons and screenshots from cached numbers. init must run with an
 * Activity before any getter is used; until then the array getters return null and the int getters
 * return zero. Later init calls do nothing, because a non-null screenWH marks the work as done.
 */
package com.hf.csyxzs.provider;

import android.app.Activity;

import com.hf.csyxzs.R;
import com.hf.csyxzs.utils.BitmapUtils;

public class DimenProvider {
    private static DimenProvider instance;
    /***
     * 屏幕宽度、高度
     */
    private int[] screenWH;
    /***
     * 专题banner的宽度、高度
     */
    private int[] specialImageWH;

    /***
     * App网格中图标的位图信息
     */
    private int[] appGridImageWH;

    /***
     * App网格中BackGround位图信息
     */
    private int[] appGridBackgroundWH;

    /***
     * App网格中图标的Margin
     */
    private int appGridItemMargin;

    /***
     * 分类中的图标大小
     */
    private int catalogIconWidth;
    /***
     * 截图图片大小
     */
    private int[] appImageWH;

    /**
     * DimenProvider就是一个获得资源图片信息的类
     * 
     * @return
     */
    public static DimenProvider getInstance() {
        if (instance == null) {
            instance = new DimenProvider();
        }
        return instance;
    }

    private DimenProvider() {
    }

    public void init(Activity act) {
        if (screenWH == null) {
            screenWH = new int[2];
            appGridBackgroundWH = new int[2];
            appGridImageWH = new int[2];
            screenWH[0] = act.getWindowManager().getDefaultDisplay().getWidth();
            screenWH[1] = act.getWindowManager().getDefaultDisplay().getHeight();

            specialImageWH = BitmapUtils.getDrawableWH(act, R.drawable.bj_zhuti);
            appGridBackgroundWH = BitmapUtils.getDrawableWH(act, R.drawable.bj_app_grid);
            appGridImageWH = BitmapUtils.getDrawableWH(act, R.drawable.bj_app_icon);
            // Splits the width left over by three grid backgrounds into four equal gaps, two at
            // the edges and two between items; for example, a 1080 px screen with 300 px
            // backgrounds gives (1080 - 900) / 4 = 45 px.
            appGridItemMargin = (int)((screenWH[0] - appGridBackgroundWH[0] * 3) / 4f);

            // Only the width of this drawable is kept; its height is discarded.
            catalogIconWidth = BitmapUtils.getDrawableWH(act, R.drawable.bj_app_icon_leibiao)[0];

            appImageWH = BitmapUtils.getDrawableWH(act, R.drawable.bj_app_jietu);
        }
    }

    /**
     * Returns the cached array itself, so a caller that writes into it changes the value every
     * other caller sees.
     */
    public int[] getScreenSize() {
        return screenWH;
    }

    public int[] getAppGridImageWH() {
        return appGridImageWH;
    }

    public int[] getAppGridBackgroundWH() {
        return appGridBackgroundWH;
    }

    public int getAppGridItemMargin() {
        return appGridItemMargin;
    }

    public int getCatalogIconWidth() {
        return catalogIconWidth;
    }

    public int[] getAppImageWH() {
        return appImageWH;
    }

    public int[] getSpecialImageWH() {
        return specialImageWH;
    }
}
