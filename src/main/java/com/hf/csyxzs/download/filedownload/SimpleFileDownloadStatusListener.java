/*
 * Turns the library's per-status download callbacks into one abstract onStatusChange, so a
 * subclass handles every status in one place. Each callback wraps its arguments in a new
 * DownloadStatusInfo: only the downloading callback fills speed and remaining time, and only the
 * failure callback fills the URL and reason.
 */
package com.hf.csyxzs.download.filedownload;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

public abstract class SimpleFileDownloadStatusListener implements OnFileDownloadStatusListener {

    /**
     * The wrapper has no status field of its own, so which event occurred must be read from the
     * status inside its info.
     */
    public abstract void onStatusChange(DownloadStatusInfo status);

    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
        onStatusChange(new DownloadStatusInfo(downloadFileInfo));
    }

    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
        onStatusChange(new DownloadStatusInfo(downloadFileInfo));
    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
        onStatusChange(new DownloadStatusInfo(downloadFileInfo));

    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
        onStatusChange(new DownloadStatusInfo(downloadFileInfo, downloadSpeed, remainingTime));

    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
        onStatusChange(new DownloadStatusInfo(downloadFileInfo));
    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
        onStatusChange(new DownloadStatusInfo(downloadFileInfo));
    }

    @Override
    public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
        // Failure info may be null here; the three-argument constructor then replaces it with an
        // error placeholder.
        onStatusChange(new DownloadStatusInfo(downloadFileInfo, url, failReason));
    }
}
