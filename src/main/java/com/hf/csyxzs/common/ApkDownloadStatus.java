/*
 * Adds one extra download status code on top of the downloader library's Status constants.
 */
package com.hf.csyxzs.common;

import org.wlf.filedownloader.base.Status;

public class ApkDownloadStatus extends Status {
    /**
     * 等待打开
     */
    public static final int WAIT_OPEN = 21;
}
