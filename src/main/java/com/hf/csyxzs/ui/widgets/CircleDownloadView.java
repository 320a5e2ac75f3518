/*
 * A compound download control: a circular progress button above a small status label. setApp
 * decides which status to show. If the app is installed, and no update is flagged or needed, it
 * shows the open state. Otherwise it uses the downloader's record for the file URL or the passed
 * status info, falling back to the not-downloaded state or an upgrade state (10). The click
 * handler repeats the installed check, then starts, pauses, restarts or installs through
 * FileDownloader based on the current record's status. setStatus maps a status code to a label via
 * a shared table and, while downloading, shows progress and speed.
 */
package com.hf.csyxzs.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.common.ApkDownloadStatus;
import com.hf.csyxzs.dao.AppDao;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.provider.PackageInfoProvider;
import com.hf.csyxzs.utils.DisplayUtils;
import com.hf.csyxzs.utils.FileUtils;
import com.hf.csyxzs.utils.PackageUtils;
import com.hf.csyxzs.utils.StringUtils;

import java.io.File;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.base.Status;

public class CircleDownloadView extends LinearLayout {
    private CircleDownloadButton circleDownloadButton;
    private TextView statusTextView;
    private App app;
    private DownloadStatusInfo statusInfo;
    /**
     * Static and shared by every instance; filled once by the first init outside edit mode. Keys
     * are downloader status codes plus the codes 8, 9 and 10 and ApkDownloadStatus.WAIT_OPEN.
     */
    private static SparseArray<String> statusTexts;
    /**
     * False by default. Once setDisplayUpdateState is called, an installed app that needs an
     * update is handled like one not installed (label 10, and a click downloads).
     */
    private boolean displayUpdateState;

    public CircleDownloadView(Context context) {
        super(context);
        init(context);
    }

    public CircleDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleDownloadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setDisplayUpdateState() {
        displayUpdateState = true;
    }

    private void init(Context context) {
        // In edit mode no children are added, so later calls to setStatus would find
        // statusTextView null.
        if (isInEditMode()) {
            return;
        }
        if (statusTexts == null) {
            // status code -> label shown under the button
            statusTexts = new SparseArray<>();
            statusTexts.put(ApkDownloadStatus.WAIT_OPEN, "打开");
            statusTexts.put(Status.DOWNLOAD_STATUS_COMPLETED, "安装");
            // Downloading has no fixed label; setStatus writes the download speed in its place when
            // status info is given.
            statusTexts.put(Status.DOWNLOAD_STATUS_DOWNLOADING, "");
            statusTexts.put(Status.DOWNLOAD_STATUS_ERROR, "失败");
            statusTexts.put(8, "下载");
            statusTexts.put(Status.DOWNLOAD_STATUS_PAUSED, "继续");
            statusTexts.put(Status.DOWNLOAD_STATUS_PREPARED, "0K/s");
            statusTexts.put(Status.DOWNLOAD_STATUS_PREPARING, "0K/s");
            statusTexts.put(9, "重试");
            statusTexts.put(Status.DOWNLOAD_STATUS_UNKNOWN, "下载");
            statusTexts.put(Status.DOWNLOAD_STATUS_WAITING, "等待");
            statusTexts.put(10, "升级");
        }
        setClickable(true);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        circleDownloadButton = new CircleDownloadButton(context);
        // Keeps touches on the inner button from being consumed, so clicks reach this container's
        // listener.
        circleDownloadButton.setClickable(false);
        addView(circleDownloadButton, params);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = DisplayUtils.dip2px(context, 3.0F);
        statusTextView = new TextView(context);
        statusTextView.setTextColor(getResources().getColor(R.color.gray));
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(statusTextView, textParams);
        setOnClickListener(view -> {
            if (app == null) {
                return;
            }
            // 先保证数据库中已经存在该app
            AppDao.getInstance().createOrUpdate(app);
            // 如果已经安装了，直接启动
            if (PackageUtils.isInstalled(getContext(), app.getPackageName())
                    && (!displayUpdateState || !PackageInfoProvider.getInstance().isNeedUpdate(app.getPackageName(), app.getVersionCode()))) {
                PackageUtils.startPackage(getContext(), app.getPackageName());
            } else {
                DownloadFileInfo downloadFileInfo;
                // Prefers the record handed to setApp; falls back to the downloader's lookup by
                // file URL.
                if (statusInfo != null && statusInfo.info != null) {
                    downloadFileInfo = statusInfo.info;
                } else {
                    downloadFileInfo = FileDownloader.getDownloadFile(app.getFileUrl());
                }
                if (downloadFileInfo != null) {
                    // Downloading pauses, error and code 8 restart, paused, unknown and code 10
                    // start. Completed installs the file if it exists. Waiting, preparing and
                    // other codes do nothing.
                    switch (downloadFileInfo.getStatus()) {
                        case Status.DOWNLOAD_STATUS_DOWNLOADING:
                            FileDownloader.pause(app.getFileUrl());
                            break;
                        case Status.DOWNLOAD_STATUS_ERROR:
                            FileDownloader.reStart(app.getFileUrl());
                            break;
                        case Status.DOWNLOAD_STATUS_COMPLETED:
                            // A completed record whose file was deleted is downloaded again
                            // instead of handed to the installer.
                            if (FileUtils.exist(downloadFileInfo.getFilePath())) {
                                PackageUtils.installPackage(context, downloadFileInfo.getFilePath());
                            } else {
                                FileDownloader.reStart(app.getFileUrl());
                            }
                            break;
                        case Status.DOWNLOAD_STATUS_PAUSED:
                            FileDownloader.start(app.getFileUrl());
                            break;
                        case Status.DOWNLOAD_STATUS_UNKNOWN:
                            FileDownloader.start(app.getFileUrl());
                            break;
                        case 10:
                            FileDownloader.start(app.getFileUrl());
                            break;
                        // 8 is the status setApp writes onto a completed record whose file no
                        // longer exists.
                        case 8:
                            FileDownloader.reStart(app.getFileUrl());
                            break;
                        default:
                            break;
                    }
                } else {
                    // No record at all means the file was never queued, so a fresh download
                    // begins.
                    FileDownloader.start(app.getFileUrl());
                }
            }
        });
    }

    /**
     * Forces the downloading state on the button before applying the byte counts.
     */
    public void setProgress(long current, long total) {
        circleDownloadButton.setState(Status.DOWNLOAD_STATUS_DOWNLOADING);
        circleDownloadButton.setProgress(current, total);
    }

    /**
     * app must be non-null, since its package name is read at once; statusInfo may be null.
     */
    public void setApp(App app, DownloadStatusInfo statusInfo) {
        this.app = app;
        this.statusInfo = statusInfo;
        if (PackageUtils.isInstalled(getContext(), app.getPackageName())
                && (!displayUpdateState || !PackageInfoProvider.getInstance().isNeedUpdate(app.getPackageName(), app.getVersionCode()))) {
            setStatus(ApkDownloadStatus.WAIT_OPEN);
        } else {
            DownloadFileInfo downloadFileInfo = FileDownloader.getDownloadFile(app.getFileUrl());
            // Here the downloader's record wins over statusInfo.info, which is the reverse of the
            // click handler's preference.
            if (downloadFileInfo == null && statusInfo != null) {
                downloadFileInfo = statusInfo.info;
            }
            if (downloadFileInfo == null) {
                // Example: with setDisplayUpdateState called and the installed version flagged as
                // needing an update, no record gives code 10 and the upgrade label.
                if (displayUpdateState && PackageInfoProvider.getInstance().isNeedUpdate(app.getPackageName(), app.getVersionCode())) {
                    setStatus(10);
                } else {
                    setStatus(Status.DOWNLOAD_STATUS_UNKNOWN);
                }
            } else {
                if (downloadFileInfo.getStatus() == Status.DOWNLOAD_STATUS_COMPLETED) {
                    File file = new File(downloadFileInfo.getFilePath());
                    if (!file.exists()) {
                        // Rewrites the record's status in place, so the label and later clicks
                        // treat the file as needing a new download.
                        downloadFileInfo.setStatus(8);
                    }
                }
                setStatus(downloadFileInfo.getStatus(), statusInfo);
            }
        }
    }


    public void setStatus(int status) {
        setStatus(status, null);
    }

    public void setStatus(int status, DownloadStatusInfo statusInfo) {
        // A code missing from the table yields null, which the TextView shows as empty text.
        statusTextView.setText(statusTexts.get(status));
        circleDownloadButton.setState(status);
        // statusInfo.info is read without a null check, so a downloading status info needs a
        // non-null info.
        if (status == Status.DOWNLOAD_STATUS_DOWNLOADING && statusInfo != null) {
            setProgress(statusInfo.info.getDownloadedSizeLong(), statusInfo.info.getFileSizeLong());
            statusTextView.setText(StringUtils.formatDownloadSpeed(statusInfo.downloadSpeed));
        }
    }
}
