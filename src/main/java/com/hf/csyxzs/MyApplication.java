/*
 * Sets up process-wide services when the app starts: the push and SMS libraries, the app's own
 * singletons, the file downloader, the image loader and the download service. The downloader's
 * status listener links downloads to the catalogue: when a download is prepared it looks up the
 * app by URL and reports a download to the server on a small executor, and when one completes it
 * starts installing the file. getDownloadBuilder and getDefaultImageOptions are static and need
 * only a context.
 */
package com.hf.csyxzs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.SMSSDK;

import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.ApiPostResponse;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.dao.AppDao;
import com.hf.csyxzs.provider.CacheProvider;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.provider.NetworkStateProvider;
import com.hf.csyxzs.provider.PackageInfoProvider;
import com.hf.csyxzs.provider.UserPrefs_;
import com.hf.csyxzs.service.DownloadService;
import com.hf.csyxzs.utils.PackageUtils;
import com.litesuits.go.OverloadPolicy;
import com.litesuits.go.SchedulePolicy;
import com.litesuits.go.SmartExecutor;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyApplication extends Application {

    /**
     * Runs download-count reports off the listener's thread; created in initFileDownloader before
     * the listener that uses it is registered.
     */
    SmartExecutor smartExecutor;
    public static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        CacheProvider.getInstance().init(this);
        // ApiClient and AppDao are set up before initFileDownloader, whose listener calls both.
        ApiClient.getInstance().init(this);
        DataProvider.getInstance().init(this);
        PackageInfoProvider.getInstance().init(this);
        AppDao.getInstance().init(this);
        initFileDownloader();
        initImageLoader();
        NetworkStateProvider.getInstance().init(this);
        startService(new Intent(this, DownloadService.class));
    }

    public static FileDownloadConfiguration.Builder getDownloadBuilder(Context context) {
        // The multi-task preference is read on every call, so a builder made later follows the
        // current setting.
        UserPrefs_ prefs = new UserPrefs_(context.getApplicationContext());
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(context);
        // Files go to a downloads folder inside the app's external Download directory.
        String downloadDirPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "downloads";
        builder.configFileDownloadDir(downloadDirPath); // 配置下载路径
        // 配置同时允许的下载任务数
        builder.configDownloadTaskSize(prefs.isDownloadTaskMulti().get() ? 3 : 1);
        builder.configRetryDownloadTimes(3);// 配置失败时尝试重试的次数
        builder.configDebugMode(false);// 配置是否开启调试模式
        builder.configConnectTimeout(15000);//配置连接网络超时时间 ms
        return builder;
    }

    private void initFileDownloader() {
        smartExecutor = new SmartExecutor();
        // Five reports run at once and five wait; when both are full, a new report pushes out the
        // oldest waiting one, which is then never sent.
        smartExecutor.setCoreSize(5);
        smartExecutor.setQueueSize(5);
        smartExecutor.setSchedulePolicy(SchedulePolicy.FirstInFistRun);
        smartExecutor.setOverloadPolicy(OverloadPolicy.DiscardOldTaskInQueue);
        // Built from this application's context through the shared builder.
        FileDownloadConfiguration configuration = getDownloadBuilder(this).build();
        // 初始化参数
        FileDownloader.init(configuration);
        // 注册下载状态监听器
        FileDownloader.registerDownloadStatusListener(new OnFileDownloadStatusListener() {

            @Override
            public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
            }

            @Override
            public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
            }

            @Override
            public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
            }

            @Override
            public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
                smartExecutor.execute(() -> {
                    // Downloads whose URL matches no stored app are not counted.
                    App app = AppDao.getInstance().getByFileUrl(downloadFileInfo.getUrl());
                    if (app == null) return;
                    ApiClient.getInstance().getService().increaseDownloadCount(app.getId(), new Callback<ApiPostResponse<Void>>() {
                        @Override
                        public void success(ApiPostResponse<Void> stringApiPostResponse, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A failed count report is only logged and not retried.
                            error.printStackTrace();
                        }
                    });
                });
            }

            @Override
            public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
            }

            @Override
            public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
            }

            @Override
            public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
                // Installation starts only when the info is present and the file exists on disk.
                if (downloadFileInfo != null) {
                    File file = new File(downloadFileInfo.getFilePath());
                    if (file.exists()) {
                        PackageUtils.installPackage(MyApplication.this, file.getPath());
                    }
                }
            }
        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void initImageLoader() {
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(20*1024*1024)
                .discCacheSize(300*1024*1024)
                .discCacheFileCount(50000)
                .defaultDisplayImageOptions(getDefaultImageOptions().build())
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    public static DisplayImageOptions.Builder getDefaultImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(100);
    }
}
