/*
 * Tracks the device's connectivity as a process-wide singleton and pauses running downloads when
 * the connection turns mobile. init subscribes to ReactiveNetwork's connectivity stream on the io
 * scheduler, delivers each change on the main thread into the shared status field, and on a mobile
 * status starts checkDownloadTasks. That method scans the downloader's file list on a new thread
 * and posts its toast back through handler. isMobile and isWifi only read the last stored status,
 * so both return false before init has run, because status starts as UNKNOWN.
 */
package com.hf.csyxzs.provider;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.github.pwittchen.reactivenetwork.library.ConnectivityStatus;
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;

import java.util.List;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.base.Status;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NetworkStateProvider {


    private Context context;

    private ReactiveNetwork reactiveNetwork;

    private ConnectivityStatus status = ConnectivityStatus.UNKNOWN;

    /**
     * Static, so the subscription is set up at most once per process however often init is called.
     */
    private static boolean isInit = false;

    private static NetworkStateProvider instance;

    private Handler handler = new Handler();

    public static NetworkStateProvider getInstance( ) {
        if (instance == null)
            instance = new NetworkStateProvider();
        return instance;
    }

    public void init(Context context) {
        if (!isInit) {
            isInit = true;
            this.context = context.getApplicationContext();
            // Recreated here so the toast posts from checkDownloadTasks run on the looper of the
            // thread that calls init.
            handler=new Handler();
            reactiveNetwork = new ReactiveNetwork();
            // Seeds status synchronously so isMobile and isWifi can answer before the first stream
            // event arrives.
            status=reactiveNetwork.getConnectivityStatus(context.getApplicationContext(),false);
            reactiveNetwork.observeConnectivity(context.getApplicationContext())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(connectivityStatus -> {
                        status = connectivityStatus;
                        if(isMobile()){
                           checkDownloadTasks();
                        }
                        Log.d("CONNECTION",connectivityStatus.description);
                    });
        }

    }

    private  void checkDownloadTasks(){
               new Thread(() -> {
                   List<DownloadFileInfo> downloadingFileInfoList = FileDownloader.getDownloadFiles();
                   boolean hasDownloading = false;
                   for (DownloadFileInfo downloadFileInfo : downloadingFileInfoList) {
                       // One downloading entry is enough to trigger pauseAll, so the loop stops at
                       // the first match.
                       if (downloadFileInfo.getStatus() == Status.DOWNLOAD_STATUS_DOWNLOADING) {
                           hasDownloading = true;
                           break;
                       }
                   }
                   if (hasDownloading) {
                       FileDownloader.pauseAll();
                       // The toast must be shown from a looper thread, so it goes through handler
                       // rather than this worker thread.
                       handler.post(() -> Toast.makeText(context, "检测到您处于非WIFI环境，已自动停止下载任务", Toast.LENGTH_SHORT).show());
                   }
               }).start();
    }

    public boolean isMobile(){
        // A null status counts as mobile, while UNKNOWN and every Wi-Fi state count as not mobile.
        return status==null||status ==ConnectivityStatus.MOBILE_CONNECTED;
    }

    public boolean isWifi(){
        // True for any of the three Wi-Fi states, whether or not internet was detected; null gives
        // false.
        return status!=null&&(status ==ConnectivityStatus.WIFI_CONNECTED
                ||status==ConnectivityStatus.WIFI_CONNECTED_HAS_INTERNET
                ||status==ConnectivityStatus.WIFI_CONNECTED_HAS_NO_INTERNET);
    }

}
