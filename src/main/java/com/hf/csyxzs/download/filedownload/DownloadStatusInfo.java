/*
 * Wraps one state change from the file downloader library in a single value, so one callback can
 * carry waiting, progress and failure reports alike. The constructor used decides which extra
 * fields are filled; the rest keep their Java defaults.
 */
package com.hf.csyxzs.download.filedownload;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.base.Status;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

public class DownloadStatusInfo {

    public DownloadFileInfo info;
    public String url;
    public long remainingTime;//下载剩余时间
    public float downloadSpeed;//下载速度
    public OnFileDownloadStatusListener.FileDownloadStatusFailReason fileDownloadStatusFailReason;//失败原因

    public DownloadStatusInfo(DownloadFileInfo info) {
        this.info = info;
    }

    public DownloadStatusInfo(DownloadFileInfo info, String url, OnFileDownloadStatusListener.FileDownloadStatusFailReason fileDownloadStatusFailReason) {
        this.info = info;
        this.fileDownloadStatusFailReason = fileDownloadStatusFailReason;
        this.url = url;
        // A failure can arrive without file info; a placeholder holding the URL and error status
        // is built so listeners still get an info object from this constructor.
        if (this.info == null) {
            this.info = new DownloadFileInfo();
            this.info.setUrl(url);
            this.info.setStatus(Status.DOWNLOAD_STATUS_ERROR);
        }
    }

    public DownloadStatusInfo(DownloadFileInfo info, float downloadSpeed, long remainingTime) {
        this.info = info;
        this.downloadSpeed = downloadSpeed;
        this.remainingTime = remainingTime;
    }

}
