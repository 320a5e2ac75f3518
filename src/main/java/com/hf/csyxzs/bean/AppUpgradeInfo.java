/*
 * Pairs an installed package's PackageInfo with the server's App record to decide whether an
 * upgrade is offered and which title and icon to show. The constructor takes only the local
 * package and setApp attaches the server data later. Until then, isNeedUpdate returns false and
 * getTitle falls back to the installed label.
 */
package com.hf.csyxzs.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppUpgradeInfo implements Serializable {
    private static final long serialVersionUID = 5366566723893146723L;
    private PackageInfo packageInfo;
    private App app;


    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public AppUpgradeInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    /**
     * Version codes are compared strictly: server 12 against installed 11 gives true, and equal
     * codes give false.
     */
    public boolean isNeedUpdate() {
        if (app != null) {
            int serverVersionCode = app.getVersionCode();
            return serverVersionCode > packageInfo.versionCode;
        } else {
            return false;
        }

    }

    public CharSequence getTitle(Context context) {
        if (app != null) {
            return app.getName();
        }
        return packageInfo.applicationInfo.loadLabel(context
                .getPackageManager());
    }

    /**
     * The icon always comes from the installed package, even when server data is attached.
     */
    public Drawable getIcon(Context context) {
        return packageInfo.applicationInfo.loadIcon(context
                .getPackageManager());
    }

}
