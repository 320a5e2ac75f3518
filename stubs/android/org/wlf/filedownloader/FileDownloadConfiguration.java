// Stand-in for wlf FileDownloader's FileDownloadConfiguration: download dir, parallel task count, retries and connect timeout.
package org.wlf.filedownloader;

import android.content.Context;

import java.io.File;

public class FileDownloadConfiguration {

    final String fileDownloadDir;
    final int downloadTaskSize;
    final int retryDownloadTimes;
    final int connectTimeout;
    final boolean debugMode;

    private FileDownloadConfiguration(Builder b) {
        this.fileDownloadDir = b.fileDownloadDir;
        this.downloadTaskSize = b.downloadTaskSize;
        this.retryDownloadTimes = b.retryDownloadTimes;
        this.connectTimeout = b.connectTimeout;
        this.debugMode = b.debugMode;
    }

    /** Defaults: dir = <files dir>/file_downloader, 2 tasks, no retry, 15 s connect timeout. */
    public static class Builder {
        private String fileDownloadDir;
        private int downloadTaskSize = 2;
        private int retryDownloadTimes = 0;
        private int connectTimeout = 15000;
        private boolean debugMode;

        public Builder(Context context) {
            File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
            fileDownloadDir = new File(base, "file_downloader").getAbsolutePath();
        }

        public Builder configFileDownloadDir(String dir) {
            if (dir != null && !dir.trim().isEmpty()) {
                fileDownloadDir = dir;
            }
            return this;
        }

        /** Number of downloads running at once (1..10); further ones wait. */
        public Builder configDownloadTaskSize(int size) {
            downloadTaskSize = Math.max(1, Math.min(10, size));
            return this;
        }

        /** Extra attempts after a network failure (0..10); each resumes from the bytes on disk. */
        public Builder configRetryDownloadTimes(int times) {
            retryDownloadTimes = Math.max(0, Math.min(10, times));
            return this;
        }

        public Builder configDebugMode(boolean debug) {
            debugMode = debug;
            return this;
        }

        /** Connect timeout in ms, also used as the read timeout (at least 1000). */
        public Builder configConnectTimeout(int timeoutMs) {
            connectTimeout = Math.max(1000, timeoutMs);
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
