/*
 * Routes image loading through Universal Image Loader and honours a user preference that turns off
 * network pictures on mobile data. displayImage skips views that already show the URI, falls back
 * to default options, and on mobile with the preference off shows only images already in the disk
 * cache. A URI that loads successfully is stored in the view's tag so that repeat calls cost
 * nothing. The preset getters each build their DisplayImageOptions once and then share it.
 */
package com.hf.csyxzs.provider;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.hf.csyxzs.MyApplication;
import com.hf.csyxzs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class DisplayImageHelper {

    public static void displayImage(String uri, ImageView view) {
        displayImage(uri, view, null);
    }

    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {

        // Skips the load when the view already shows this URI; the tag is set only after a load
        // completes, and cleared when the view is asked for another.
        if (imageView == null || imageView.getTag() != null && imageView.getTag().toString().equals(uri)) return;
        imageView.setTag(null);

        // Built from the application defaults on every call that passes none, and not cached like
        // the named presets below.
        if (options == null) {
            options = MyApplication.getDefaultImageOptions().build();
        }

        // Only mobile connections consult the preference; on any other network, or when the user
        // allows network pictures, the image is always fetched.
        if (NetworkStateProvider.getInstance().isMobile()) {
            UserPrefs_ userPrefs = new UserPrefs_(imageView.getContext());

            if (!userPrefs.isShowNetworkPicture().get()) {
                // The disk cache check lets an already downloaded image show even with network
                // pictures off; a cached file still goes through the normal loader and listener.
                File file = ImageLoader.getInstance().getDiskCache().get(uri);
                if (file != null) {
                    finalDisplayImage(uri, imageView, options);
                } else {
                    // An empty URI makes the loader show the options' empty-URI image rather than
                    // fetch anything.
                    ImageLoader.getInstance().displayImage("", imageView, options);
                }
                // The tag stays null on this path, so a later call with the same URI, for example
                // after switching networks, loads it again.
                return;
            }

        }

        finalDisplayImage(uri, imageView, options);
    }

    private static void finalDisplayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(uri, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // The tag is set only on success, so a failed or cancelled load is retried on the
                // next call with the same URI.
                if (view != null)
                    view.setTag(imageUri);
            }

        });
    }

    private static DisplayImageOptions appListImageOptions;

    /**
     * Built once and shared by every caller; the app logo stands in for an empty URI, a failure
     * and the loading state.
     */
    public static DisplayImageOptions appList() {
        if (appListImageOptions == null) {
            appListImageOptions = MyApplication.getDefaultImageOptions()
                    .showImageForEmptyUri(R.drawable.load_app_logo)
                    .showImageOnFail(R.drawable.load_app_logo)
                    .showImageOnLoading(R.drawable.load_app_logo)
                    .build();
        }
        return appListImageOptions;
    }

    private static DisplayImageOptions appCatGrid;

    public static DisplayImageOptions appCatGrid() {
        if (appCatGrid == null) {
            appCatGrid = setLoadingResource(R.drawable.load_app_classification);
        }
        return appCatGrid;
    }

    private static DisplayImageOptions featureBigList;

    public static DisplayImageOptions featureBigList() {
        if (featureBigList == null) {
            featureBigList = MyApplication.getDefaultImageOptions()
                    .showImageForEmptyUri(R.drawable.load_banner)
                    .showImageOnFail(R.drawable.load_banner)
                    .showImageOnLoading(R.drawable.load_banner)
                    .build();
        }
        return featureBigList;
    }

    /**
     * Sets one drawable for the empty-URI, failure and loading states and returns the same builder
     * for further chaining.
     */
    public static DisplayImageOptions.Builder setLoadingResource(DisplayImageOptions.Builder builder, int resId) {
        return builder.showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .showImageOnLoading(resId);
    }

    /**
     * Starts from a fresh default builder each time, so the result is not cached here; the preset
     * getters cache it themselves.
     */
    public static DisplayImageOptions setLoadingResource(int resId) {
        return setLoadingResource(MyApplication.getDefaultImageOptions(), resId).build();
    }

    private static DisplayImageOptions specialList;

    public static DisplayImageOptions specialList() {
        if (specialList == null) {
            specialList = setLoadingResource(R.drawable.load_special_banner);
        }
        return specialList;
    }

    private static DisplayImageOptions avatarList;

    public static DisplayImageOptions avatarList() {
        if (avatarList == null) {
            avatarList = setLoadingResource(R.drawable.load_head);
        }
        return avatarList;
    }

    private static DisplayImageOptions profileAvatar;

    public static DisplayImageOptions profileAvatar() {
        if (profileAvatar == null) {
            profileAvatar = setLoadingResource(R.drawable.load_me_head);
        }
        return profileAvatar;
    }

    private static DisplayImageOptions articleList;

    public static DisplayImageOptions articleList() {
        if (articleList == null) {
            articleList = setLoadingResource(R.drawable.load_news);
        }
        return articleList;
    }

    private static DisplayImageOptions adList;

    public static DisplayImageOptions adList() {
        if (adList == null) {
            adList = setLoadingResource(R.drawable.load_banner);
        }
        return adList;
    }

    private static DisplayImageOptions appPicsPager;

    public static DisplayImageOptions appPicsPager() {
        if (appPicsPager == null) {
            appPicsPager = setLoadingResource(R.drawable.load_screenshot);
        }
        return appPicsPager;
    }

}
