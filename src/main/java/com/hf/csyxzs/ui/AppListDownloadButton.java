/*
 * Download button for one row of an app list. setApp picks the App instance to show, checks
 * whether its package is installed and sets a background for its state; a click then runs the
 * action for that state. setApp and onClick check in the same order (installed, then finished,
 * then the numeric download state), so the picture and the action stay in step. Pause, resume and
 * re-download go through the shared FileDownloadManager from Core, and new downloads go through
 * DownloadHelper.
 */
package com.hf.csyxzs.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.download.Core;
import com.hf.csyxzs.download.FileDownloadManager;
import com.hf.csyxzs.provider.PackageInfoProvider;
import com.hf.csyxzs.utils.DownloadHelper;
import com.hf.csyxzs.utils.PackageUtils;

import java.io.File;

public class AppListDownloadButton extends Button implements View.OnClickListener {
    private App app;

    private FileDownloadManager fileDownloadManager;

    public AppListDownloadButton(Context context) {
        super(context);
        init();
    }
    public AppListDownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    public AppListDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The manager is fetched only outside edit mode, so the layout preview can draw the button
     * without Core; in edit mode fileDownloadManager stays null and setApp must not be called.
     */
    private void init(){
        if (!isInEditMode()){
            fileDownloadManager = Core.getInstance().getFileDownloadManager();
        }
    }

    public void setApp(App ap){
        this.app = ap;

        // prefer the instance tracked by the download manager, which carries the live state
        for (App a : fileDownloadManager.getResourceList()){
            // If no tracked entry has the same id, the App that was passed in is kept as is.
            if (a.getId() == ap.getId()){
                this.app = a;
                break;
            }
        }

        // Installed status is read from the device on each bind, so an app installed or removed
        // outside the list gets the right button.
        app.setInstalled(PackageInfoProvider.getInstance().isInstall(app.getPackageName()));

        if (app.isInstalled()){
            setBackgroundResource(R.drawable.but_xiazai_open);
        }else{
            if (app.isFinished()){
                setBackgroundResource(R.drawable.but_xiazai_install);
            }else{
                switch (app.getState()){
                    case 0:
                    case 1:
                    case 2:
                        // States 0 to 2 share the animated background. It is replaced and started
                        // only when the current background is not already an AnimationDrawable, so
                        // rebinding a row during a download does not restart the animation.
                        if (!(getBackground() instanceof AnimationDrawable)){
                            setBackgroundResource(R.drawable.anim_downloading);
                            AnimationDrawable animationDrawable = (AnimationDrawable) getBackground();
                            animationDrawable.start();
                        }
                        break;
                    case 3:
                        setBackgroundResource(R.drawable.but_xiazai_continue);
                        break;
                    case 4:
                        setBackgroundResource(R.drawable.but_xiazai_install);
                        break;
                    // State 5 draws the same button as an unknown state, but onClick treats them
                    // differently: state 5 re-downloads through the manager, and any other state
                    // starts a new download.
                    case 5:
                        setBackgroundResource(R.drawable.sel_btn_download_blue);
                        break;
                    default:
                        setBackgroundResource(R.drawable.sel_btn_download_blue);
                        break;
                }
            }
        }
        // The listener is set only here, so a click cannot reach onClick before app is assigned.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Installed status is checked again at click time because it may have changed since the
        // last bind.
        app.setInstalled(PackageInfoProvider.getInstance().isInstall(app.getPackageName()));
        if (app.isInstalled()) {
            PackageUtils.startPackage(getContext(), app.getPackageName());
        } else {
            if (app.isFinished()) {
                PackageUtils.installPackage(getContext(), app.getFileDirectory() + File.separator + app.getFileName());
            } else {
                switch (app.getState()) {
                    case 0:
                    case 1:
                    case 2:
                        fileDownloadManager.pauseResourceDownload(app);
                        break;
                    case 5:
                        fileDownloadManager.reDownloadResource(app);
                        break;
                    case 3:
                        fileDownloadManager.resumeResourceDownload(app);
                        break;
                    case 4:
                        PackageUtils.installPackage(getContext(), app.getFileDirectory() + File.separator + app.getFileName());
                        break;
                    default:
                        // A new download fills in its target first: the file URL becomes the
                        // resource URL, and the file is saved as name_version.apk in the public
                        // Downloads folder. For example, name Foo with version 1.2 gives
                        // Foo_1.2.apk.
                        app.setResourceUrl(app.getFileUrl());
                        app.setFileName(app.getName() + "_" + app.getVersionName() + ".apk");
                        app.setFileDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                        DownloadHelper.startDownload(app);
                        break;
                }
            }
        }
    }
}
