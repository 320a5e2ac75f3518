// Stand-in for wlf FileDownloader's OnDownloadFileChangeListener: a download record was created, changed or deleted (main thread).
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnDownloadFileChangeListener {

    enum Type { DOWNLOAD_STATUS, DOWNLOADED_SIZE }

    void onDownloadFileCreated(DownloadFileInfo downloadFileInfo);

    void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type);

    void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo);
}
