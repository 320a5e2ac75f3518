/*
 * Reacts to the system's package-added broadcast by refreshing the cached list of installed
 * packages and posting a PackageChangeEvent on the default EventBus. When the user's auto-remove
 * preference is on, it moves to a background executor. There it looks up the saved App for that
 * package and finds its downloaded file through FileDownloader. It deletes that file and posts a
 * toast back through a Handler.
 */
package com.hf.csyxzs.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.dao.AppDao;
import com.hf.csyxzs.event.PackageChangeEvent;
import com.hf.csyxzs.provider.PackageInfoProvider;
import com.hf.csyxzs.provider.UserPrefs_;
import com.litesuits.go.SmartExecutor;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

public class ApkInstallReceiver extends BroadcastReceiver {

    /**
     * Bound to the Looper of the thread that creates the receiver; the worker task uses it to show
     * the toast on that thread instead of its own.
     */
    private Handler handler = new Handler();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {//接收安装广播
                if (intent.getDataString() == null) {
                    return;
                }
                // The data string has the form package:<name>, so stripping the prefix leaves the
                // bare name, e.g. package:com.example.app becomes com.example.app.
                String packageName = intent.getDataString().replace("package:", "");
                PackageInfoProvider.getInstance().loadPackages();
                EventBus.getDefault().post(new PackageChangeEvent());
                UserPrefs_ prefs = new UserPrefs_(context);
                // The preference defaults to false, so downloaded files are kept unless the user
                // has turned the option on.
                if (prefs.autoRemoveFileWhenInstalled().getOr(false)) {
                    // The database lookup and file deletion run here rather than on the broadcast
                    // thread.
                    SmartExecutor sm = new SmartExecutor(1, 1);
                    sm.execute(() -> {
                        App app = AppDao.getInstance().get(packageName);
                        if (app != null) {
                            DownloadFileInfo info = FileDownloader.getDownloadFile(app.getFileUrl());
                            if (info != null) {
                                File file = new File(info.getFilePath());
                                if (file.exists()) {
                                    file.delete();
                                    handler.post(() -> {
                                        Toast.makeText(context, app.getName() + "安装完成，安装包已被删除！", Toast.LENGTH_SHORT).show();
                                    });
                                }
                            }
                        }
                    });
                }
            }
        }
    }
}
