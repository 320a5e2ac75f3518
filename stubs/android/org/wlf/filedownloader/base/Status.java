// Stand-in for wlf FileDownloader's Status: the int status codes a DownloadFileInfo can have.
package org.wlf.filedownloader.base;

public class Status {
    /** Known, but never started in this process (a fresh DownloadFileInfo). */
    public static final int DOWNLOAD_STATUS_UNKNOWN = 0;
    /** Queued, waiting for a free task slot. */
    public static final int DOWNLOAD_STATUS_WAITING = 1;
    /** Connecting to the server. */
    public static final int DOWNLOAD_STATUS_PREPARING = 2;
    /** The server answered; the total size is known. */
    public static final int DOWNLOAD_STATUS_PREPARED = 3;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 4;
    public static final int DOWNLOAD_STATUS_COMPLETED = 5;
    public static final int DOWNLOAD_STATUS_PAUSED = 6;
    public static final int DOWNLOAD_STATUS_ERROR = 7;
}
