/*
 * Small grid button that shows an icon for an App's install or download state and acts on it when
 * tapped. setApp swaps in the download manager's instance with the same id, refreshes the
 * installed flag, picks the background and registers itself as click listener. onClick rechecks
 * installation and then launches, installs, pauses, resumes, restarts or starts a new download. A
 * new download gets its URL, a cleaned-up file name and the public Downloads directory before the
 * manager receives it.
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
import com.hf.csyxzs.utils.PackageUtils;

import java.io.File;

public class AppGridDownloadButton extends Button implements View.OnClickListener {

    /**
     * Left null in the layout editor, where Core is not touched.
     */
    private FileDownloadManager fileDownloadManager;

    public AppGridDownloadButton(Context context) {
        super(context);
        init();
    }

    public AppGridDownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AppGridDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private App app;

    /**
     * Replaces forward slashes, backslashes and the platform separator with underscores so the
     * name stays a single path segment, e.g. Foo/Bar_1.0.apk becomes Foo_Bar_1.0.apk.
     */
    private static String toFileName(String name) {
        return name.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
    }

    private void init() {
        if (!isInEditMode()) {
            fileDownloadManager = Core.getInstance().getFileDownloadManager();
        }
    }

    public void setApp(App ap) {
        this.app = ap;
        // Uses the first manager entry with a matching id, so progress the manager records on that
        // object shows on the next setApp.
        for (App a : fileDownloadManager.getResourceList()) {
            if (a.getId() == ap.getId()) {
                app = a;
                break;
            }
        }
        app.setInstalled(PackageInfoProvider.getInstance().isInstall(app.getPackageName()));
        if (app.isInstalled()) {
            setBackgroundResource(R.drawable.quick_open_icon);
        } else if (app.isFinished()) {
            setBackgroundResource(R.drawable.quick_install_icon);
        } else {
            switch (app.getState()) {
                case 0:
                case 1:
                case 2:
                    // The animation is set and started only when the background is not already an
                    // AnimationDrawable, so rebinding during progress updates does not restart it.
                    if (!(getBackground() instanceof AnimationDrawable)) {
                        setBackgroundResource(R.drawable.quick_downloading_anim);
                        AnimationDrawable animationDrawable = (AnimationDrawable) this.getBackground();
                        animationDrawable.start();
                    }

                    break;
                case 3:
                    setBackgroundResource(R.drawable.quick_continue_to_download_icon);
                    break;
                case 4:
                    setBackgroundResource(R.drawable.quick_install_icon);
                    break;
                case 5:
                    setBackgroundResource(R.drawable.quick_download_icon);
                    break;
                default:
                    setBackgroundResource(R.drawable.quick_download_icon);
                    break;
            }
        }
        // onClick reads the app field, so a later setApp changes what the next tap acts on.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        app.setInstalled(PackageInfoProvider.getInstance().isInstall(app.getPackageName()));
        if (app.isInstalled()) {
            PackageUtils.startPackage(getContext(), app.getPackageName());
        } else if (app.isFinished()) {
            PackageUtils.installPackage(getContext(), app.getFileDirectory() + File.separator + app.getFileName());
        } else {
            // States 0 to 2 (queued, connecting, downloading) pause, 3 resumes, 4 installs, 5
            // restarts, and any other value starts a new download.
            switch (app.getState()) {
                case 0:
                case 1:
                case 2:
                    fileDownloadManager.pauseResourceDownload(app);
                    break;
                case 3:
                    fileDownloadManager.resumeResourceDownload(app);
                    break;
                case 4:
                    PackageUtils.installPackage(getContext(), app.getFileDirectory() + File.separator + app.getFileName());
                    break;
                case 5:
                    fileDownloadManager.reDownloadResource(app);
                    break;
                default:
                    // e.g. name Foo and version 1.0 give the file Foo_1.0.apk in the public
                    // Downloads folder, fetched from the App's file URL.
                    app.setResourceUrl(app.getFileUrl());
                    app.setFileName(toFileName(app.getName() + "_" + app.getVersionName() + ".apk"));
                    app.setFileDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                    Core.getInstance().getFileDownloadManager().startResourceDownload(app, Core.getInstance().getFileDownloadManager().isTaskWait());
                    break;
            }
        }
    }
}
