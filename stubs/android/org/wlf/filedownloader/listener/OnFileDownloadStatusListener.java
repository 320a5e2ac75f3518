// Stand-in for wlf FileDownloader's OnFileDownloadStatusListener: one callback per status change, called on the main thread.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnFileDownloadStatusListener {

    void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo);

    /** downloadSpeed in KB/s; remainingTime in seconds, -1 when unknown. */
    void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime);

    void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo);

    /** downloadFileInfo is null when the URL never became a known download (e.g. an empty URL). */
    void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason);

    /** Why a download failed: getType() is one of the TYPE_ constants, getMessage() the detail. */
    class FileDownloadStatusFailReason extends Exception {
        public static final String TYPE_URL_ILLEGAL = "url_illegal";
        public static final String TYPE_HTTP_STATUS = "http_status";
        public static final String TYPE_NETWORK = "network";
        public static final String TYPE_STORAGE = "storage";

        private final String type;

        public FileDownloadStatusFailReason(String type, String message, Throwable cause) {
            super(message, cause);
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
