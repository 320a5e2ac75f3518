// Stand-in for wlf FileDownloader's OnDeleteDownloadFileListener: progress of FileDownloader.delete, called on the main thread.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnDeleteDownloadFileListener {

    void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileNeedDelete);

    void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileDeleted);

    /** downloadFileInfo is null when the URL was not a known download. */
    void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason);

    /** Why a delete failed: getType() is one of the TYPE_ constants, getMessage() the detail. */
    class DeleteDownloadFileFailReason extends Exception {
        public static final String TYPE_FILE_RECORD_IS_NOT_EXIST = "file_record_is_not_exist";
        public static final String TYPE_DELETE_FILE_FAILED = "delete_file_failed";

        private final String type;

        public DeleteDownloadFileFailReason(String type, String message) {
            super(message);
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
