/*
 * Service that owns the download core: on creation it sets the application context, creates and
 * starts the Core singleton if none exists, and registers itself as listener on the core's
 * FileDownloadManager. On destruction it removes listeners and terminates the core. Download
 * callbacks save the task's App record through AppDao and post AppDownloadEvents on EventBus. A
 * finished transfer also launches the installer and starts the next waiting task.
 */
package com.hf.csyxzs.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.dao.AppDao;
import com.hf.csyxzs.download.AndroidFactory;
import com.hf.csyxzs.download.Core;
import com.hf.csyxzs.download.FileDownloadListener;
import com.hf.csyxzs.download.FileDownloadManager;
import com.hf.csyxzs.event.AppDownloadEvent;
import com.hf.csyxzs.utils.PackageUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Calendar;

public class DownloadService extends Service implements FileDownloadListener {

    private static final String TAG = "DownloadService";
    private FileDownloadManager fileDownloadManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // 设置Application Context
        AndroidFactory.setApplicationContext(getApplication());
        // 启动Core
        startCore();

        fileDownloadManager = Core.getInstance().getFileDownloadManager();
        fileDownloadManager.addListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Listeners are removed first so no callback reaches this service while the core shuts
        // down.
        fileDownloadManager.removeAllListeners();
        stopCore();
        super.onDestroy();
    }

    private synchronized void startCore() {
        if (Core.getInstance() == null) {
            Core.createInstance();
            Core.getInstance().startCore();
        }
    }

    private synchronized void stopCore() {
        if (Core.getInstance() != null) {
            Core.terminate();
        }
    }


    @Override
    public void onDownloadProcessing(int id) {
        // Ids of zero or below skip the database write but still post the generic downloading
        // event.
        if (id > 0) {
            App app = fileDownloadManager.findTaskById(id);
            if (app != null) {
                AppDao.getInstance().createOrUpdate(app);
            }
        }
        // The event carries no app; it only signals that some progress changed.
        EventBus.getDefault().post(new AppDownloadEvent(null, AppDownloadEvent.EVENT_DOWNLOADING));
    }

    @Override
    public void onDownloadTransferred(int id) {
        App app = fileDownloadManager.findTaskById(id);
        if (app != null) {
            // Stamped before the event and the save, so both see the success time.
            app.setDownloadSuccessTime(Calendar.getInstance().getTime());
            EventBus.getDefault().post(new AppDownloadEvent(app, AppDownloadEvent.EVENT_DOWNLOAD_SUCCESS));
            AppDao.getInstance().createOrUpdate(app);
            PackageUtils.installPackage(getApplicationContext(), app.getFileDirectory() + File.separator + app.getFileName());
        }
        // Runs even when the id matched no task, so the waiting queue keeps moving.
        fileDownloadManager.startNextWaitingTask();
    }

    @Override
    public void onDownloadFailed(int id) {
        App app = fileDownloadManager.findTaskById(id);
        if (app != null) {
            EventBus.getDefault().post(new AppDownloadEvent(app, AppDownloadEvent.EVENT_DOWNLOAD_ERROR));
            AppDao.getInstance().createOrUpdate(app);
        }
    }
}
