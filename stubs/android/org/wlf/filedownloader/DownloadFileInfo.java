// Stand-in for wlf FileDownloader's DownloadFileInfo: one download's url, file path, sizes and status.
package org.wlf.filedownloader;

/**
 * FileDownloader hands out copies: a DownloadFileInfo is a snapshot taken when it was returned
 * or when the status change it reports happened, so changing one does not change the download.
 */
public class DownloadFileInfo {

    String url;
    String filePath;
    /** Total size in bytes, 0 before the server answered, -1 if the server did not tell. */
    long fileSize;
    long downloadedSize;
    int status;

    public DownloadFileInfo() {
    }

    DownloadFileInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    DownloadFileInfo copy() {
        DownloadFileInfo c = new DownloadFileInfo(url, filePath);
        c.fileSize = fileSize;
        c.downloadedSize = downloadedSize;
        c.status = status;
        return c;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }
}
