package com.hf.csyxzs.utils;

import android.os.Environment;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.dao.AppDao;
import com.hf.csyxzs.download.Core;

import org.wlf.filedownloader.FileDownloader;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

/**
 * APP下载
 */
public class DownloadHelper {

    /**
     * Builds the file name from name and version, so an app with e.g. name "a" and version "1.0"
     * is saved as a_1.0.apk in the public Downloads directory; a path separator in them becomes "_",
     * so the file stays in that directory. The name fields must be set before this is called.
     */
    public static void startDownload(App model) {
        model.setResourceUrl(model.getFileUrl());
        model.setFileName((model.getName() + "_" + model.getVersionName() + ".apk").replace('/', '_').replace('\\', '_'));
        model.setFileDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        Core.getInstance().getFileDownloadManager().
                startResourceDownload(model, Core.getInstance().getFileDownloadManager().isTaskWait());
    }

    /**
     * The app record is stored before the download starts, keyed by the same URL used for the
     * download.
     */
    public static void download(App app) {
        AppDao.getInstance().createOrUpdate(app);
        FileDownloader.start(app.getFileUrl());
    }

    /**
     * Drops the entries of a URL-to-holder map that point at this holder, so a holder bound to
     * another app no longer gets the download status of the app it showed before.
     */
    public static <T> void forgetHolder(Map<String, WeakReference<T>> holders, T holder) {
        for (Iterator<WeakReference<T>> it = holders.values().iterator(); it.hasNext(); ) {
            if (it.next().get() == holder) it.remove();
        }
    }
}
