/*
 * A progress button for an app's detail screen that mirrors one app's install and download state
 * and acts on it when tapped. setApp stores the app and its last download event. It then picks a
 * status from the installed-package check or the downloader's record and passes it to
 * setDownloadStatus. That method looks up a label in a static table and either draws progress or
 * resets the plain state. The click listener reads the same app and event fields, so taps do
 * nothing until setApp has run. A tap opens, installs, starts, pauses or restarts the download by
 * URL.
 */
package com.hf.csyxzs.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.common.ApkDownloadStatus;
import com.hf.csyxzs.dao.AppDao;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.utils.FileUtils;
import com.hf.csyxzs.utils.PackageUtils;
import com.xiaochen.progressroundbutton.AnimDownloadProgressButton;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.base.Status;

public class DetailDownloadButton
        extends AnimDownloadProgressButton {

    /**
     * Set only by setApp; while it is null the click listener ignores taps.
     */
    private App app;
    /**
     * Last download event passed to setApp, possibly null. On click its info is preferred over the
     * downloader's own record.
     */
    private DownloadStatusInfo statusInfo;

    /**
     * Status-to-label table shared by every instance and filled once, by the first instance
     * created. A status with no entry yields null from get, so the label becomes null.
     */
    private static SparseArray<String> statusTexts;

    public DetailDownloadButton(Context context) {
        super(context, null);
        init(context);
    }

    public DetailDownloadButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        if (null == statusTexts) {
            statusTexts = new SparseArray<>();
            statusTexts.put(ApkDownloadStatus.WAIT_OPEN, "打开");
            statusTexts.put(Status.DOWNLOAD_STATUS_COMPLETED, "安装");
            // Downloading has empty text because setDownloadStatus replaces it with the progress
            // text.
            statusTexts.put(Status.DOWNLOAD_STATUS_DOWNLOADING, "");
            statusTexts.put(Status.DOWNLOAD_STATUS_ERROR, "失败");
            statusTexts.put(8, "重试");
            statusTexts.put(Status.DOWNLOAD_STATUS_PAUSED, "继续");
            statusTexts.put(Status.DOWNLOAD_STATUS_PREPARED, "0K/s");
            statusTexts.put(Status.DOWNLOAD_STATUS_PREPARING, "0K/s");
            statusTexts.put(9, "重试");
            statusTexts.put(Status.DOWNLOAD_STATUS_UNKNOWN, "下载");
            statusTexts.put(Status.DOWNLOAD_STATUS_WAITING, "等待");
        }
        setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (app != null) {
                            // 点击时创建或更新该应用
                            AppDao.getInstance().createOrUpdate(app);
                            // An installed package wins over any download state: the tap opens the
                            // app even if a download record exists.
                            if (PackageUtils.isInstalled(getContext(), app.getPackageName())) {
                                PackageUtils.startPackage(getContext(), app.getPackageName());
                            } else {
                                DownloadFileInfo info = null;
                                // On click the stored event is consulted first, and the downloader
                                // is asked by URL only when there is no event or it carries no
                                // info. setApp uses the reverse order.
                                if (statusInfo != null && statusInfo.info != null) {
                                    info = statusInfo.info;
                                } else {
                                    info = FileDownloader.getDownloadFile(app.getFileUrl());
                                }
                                if (info != null) {
                                    switch (info.getStatus()) {
                                        case Status.DOWNLOAD_STATUS_UNKNOWN:
                                            // 下载
                                            FileDownloader.start(app.getFileUrl());
                                            break;

                                        case Status.DOWNLOAD_STATUS_DOWNLOADING:
                                            // 暂停
                                            FileDownloader.pause(app.getFileUrl());
                                            break;

                                        case Status.DOWNLOAD_STATUS_COMPLETED:
                                            // 下载完成、安装
                                            if (FileUtils.exist(info.getFilePath())) {
                                                PackageUtils.installPackage(context, info.getFilePath());
                                            } else {
                                                FileDownloader.start(app.getFileUrl());
                                            }
                                            break;

                                        case Status.DOWNLOAD_STATUS_PAUSED:
                                            // 继续
                                            FileDownloader.start(app.getFileUrl());
                                            break;

                                        case Status.DOWNLOAD_STATUS_ERROR:
                                            FileDownloader.reStart(app.getFileUrl());
                                            break;

                                        case 8:
                                            FileDownloader.reStart(app.getFileUrl());
                                            break;

                                        // Waiting, preparing, prepared and any other status not
                                        // listed make a tap do nothing.
                                        default:
                                            break;
                                    }
                                } else {
                                    // There is no record for this URL yet, so the download is
                                    // started fresh.
                                    FileDownloader.start(app.getFileUrl());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Switches to the progress state and shows a whole percentage from integer division: 512 of
     * 2048 bytes gives 51200 / 2048 = 25. total must be non-zero, since a zero divisor throws
     * ArithmeticException.
     */
    public void setProgress(long progress, long total) {
        setState(1);
        setProgressText("下载中", (progress * 100) / total);
    }

    public void setApp(App app, DownloadStatusInfo statusInfo) {
        this.app = app;
        this.statusInfo = statusInfo;

        // Installed apps always show the open label and no progress.
        if (PackageUtils.isInstalled(getContext(), app.getPackageName())) {
            setDownloadStatus(ApkDownloadStatus.WAIT_OPEN);
        } else {
            // Here the downloader's current record for the URL is preferred, and the passed event
            // is only a fallback.
            DownloadFileInfo info = FileDownloader.getDownloadFile(app.getFileUrl());
            if (null == info && null != statusInfo) {
                info = statusInfo.info;
            }
            if (info == null) {
                setDownloadStatus(Status.DOWNLOAD_STATUS_UNKNOWN);
            } else {
                // Downloading draws the progress of the same record whose status is shown; a
                // passed-in event can be older (a waiting one has no size yet). The field keeps
                // what was passed in.
                setDownloadStatus(info.getStatus(), new DownloadStatusInfo(info));
            }
        }
    }


    public void setDownloadStatus(int status) {
        setDownloadStatus(status, null);
    }

    public void setDownloadStatus(int status, DownloadStatusInfo statusInfo) {
        // The label is set first, so a downloading status shows the empty label until setProgress
        // replaces it.
        setCurrentText(statusTexts.get(status));
        // Only downloading with a non-null statusInfo shows progress. It also needs statusInfo.info
        // to be non-null. Every other status resets the button to its plain state.
        if (status == Status.DOWNLOAD_STATUS_DOWNLOADING && statusInfo != null) {
            setProgress(statusInfo.info.getDownloadedSizeLong(), statusInfo.info.getFileSizeLong());
        } else {
            setState(0);
        }
    }
}
