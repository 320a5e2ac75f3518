package com.hf.csyxzs.provider;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * 普通配置文件：应用的一些显示和行为配置
 */
@SharedPref(SharedPref.Scope.APPLICATION_DEFAULT)
public interface UserPrefs {

    /**
     * 第一次进入
     */
    @DefaultBoolean(true)
    boolean isSplashFirst();


    /**
     * 是否显示网络图片
     */
    @DefaultBoolean(true)
    boolean isShowNetworkPicture();

    /**
     * 在WIFI正常情况下是否可以下载自我源更新包
     */
    @DefaultBoolean(true)
    boolean isWifiDownloadSelfUpdatePackage();

    /**
     * 游戏安装包完成后是否删除源安装包文件
     */
    @DefaultBoolean(false)
    boolean autoRemoveFileWhenInstalled();

    /**
     * 是否在有更新的游戏时自动弹出提示框
     */
    @DefaultBoolean(true)
    boolean autoPopUpdateInfo();

    /**
     * 是否允许多任务下载
     */
    @DefaultBoolean(true)
    boolean isDownloadTaskMulti();



}
