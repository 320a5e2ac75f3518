/*
 * A plain text button for list rows that shows one app's install or download state as a label and
 * acts on it when tapped. setApp stores the app and its last download event and picks a status,
 * which setStatus turns into text through a static table; no progress is drawn. init styles the
 * button and sets the click listener, which reads the fields setApp filled, so taps before setApp
 * do nothing. A tap records the app, then opens, installs, starts, pauses or restarts its download
 * by URL.
 */
package com.hf.csyxzs.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.common.ApkDownloadStatus;
import com.hf.csyxzs.dao.AppDao;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.utils.FileUtils;
import com.hf.csyxzs.utils.PackageUtils;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.base.Status;

public class RectDownloadButton
        extends Button {

    private int status = 0;

    /**
     * Read by the click listener; it stays null until setApp runs.
     */
    private App app;
    private DownloadStatusInfo statusInfo;

    /**
     * The table is shared by all instances and filled by the first one created. Downloading shows
     * "暂停" here, instead of progress.
     */
    private static SparseArray<String> statusTexts;

    public RectDownloadButton(Context context) {
        super(context);
        init(context);
    }

    public RectDownloadButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Styling and the default "下载" label are applied on every construction, while the label table
     * is built only once.
     */
    private void init(final Context context) {
        if (null == statusTexts) {
            statusTexts = new SparseArray<>();
            statusTexts.put(ApkDownloadStatus.WAIT_OPEN, "打开");
            statusTexts.put(Status.DOWNLOAD_STATUS_COMPLETED, "安装");
            statusTexts.put(Status.DOWNLOAD_STATUS_DOWNLOADING, "暂停");
            statusTexts.put(Status.DOWNLOAD_STATUS_ERROR, "失败");
            statusTexts.put(8, "重试");
            statusTexts.put(Status.DOWNLOAD_STATUS_PAUSED, "继续");
            statusTexts.put(Status.DOWNLOAD_STATUS_PREPARED, "连接");
            statusTexts.put(Status.DOWNLOAD_STATUS_PREPARING, "连接");
            statusTexts.put(9, "重试");
            statusTexts.put(Status.DOWNLOAD_STATUS_UNKNOWN, "下载");
            statusTexts.put(Status.DOWNLOAD_STATUS_WAITING, "等待");
        }

        setTextColor(getResources().getColor(R.color.light_blue));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setBackgroundResource(R.drawable.but_all_download);
        setText("下载");

        setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // A null app means setApp has not run, so the tap is ignored.
                        if (app != null) {
                            // 点击时创建或更新该应用
                            AppDao.getInstance().createOrUpdate(app);
                            // An installed package is opened whatever download record exists.
                            if (PackageUtils.isInstalled(getContext(), app.getPackageName())) {
                                PackageUtils.startPackage(getContext(), app.getPackageName());
                            } else {
                                DownloadFileInfo info = null;
                                // The stored event's info is tried before the downloader's record,
                                // the reverse of setApp's lookup, so a tap acts on the last event
                                // passed in.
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

                                        // Both the error status and status 8 restart the download
                                        // rather than resume it.
                                        case Status.DOWNLOAD_STATUS_ERROR:
                                            FileDownloader.reStart(app.getFileUrl());
                                            break;

                                        case 8:
                                            FileDownloader.reStart(app.getFileUrl());
                                            break;

                                        // Waiting, preparing, prepared and other statuses leave a
                                        // tap without effect.
                                        default:
                                            break;
                                    }
                                } else {
                                    // With no record for the URL, the download starts from
                                    // scratch.
                                    FileDownloader.start(app.getFileUrl());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Must be given a non-null app, because its package name and file URL are read at once.
     */
    public void setApp(App app, DownloadStatusInfo statusInfo) {
        this.app = app;
        this.statusInfo = statusInfo;

        if (PackageUtils.isInstalled(getContext(), app.getPackageName())) {
            setStatus(ApkDownloadStatus.WAIT_OPEN);
        } else {
            // The downloader's current record is preferred; the passed event's info is used only
            // when the downloader has none.
            DownloadFileInfo info = FileDownloader.getDownloadFile(app.getFileUrl());
            if (null == info && null != statusInfo) {
                info = statusInfo.info;
            }
            if (info == null) {
                setStatus(Status.DOWNLOAD_STATUS_UNKNOWN);
            } else {
                // The label follows the chosen record's status.
                setStatus(info.getStatus(), statusInfo);
            }
        }
    }

    public void setStatus(int status) {
        setStatus(status, null);
    }

    /**
     * Only the label changes, and statusInfo is accepted but not read. A status missing from the
     * table gives a null text.
     */
    public void setStatus(int status, DownloadStatusInfo statusInfo) {
        setText(statusTexts.get(status));
    }
}
