// Stand-in for wlf FileDownloader's download task: fetches one URL over HTTP into its file, resuming with a Range header.
package org.wlf.filedownloader;

import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Runs on a FileDownloader worker thread and reports each step back to FileDownloader. */
class DownloadTask implements Runnable {

    private static final long PROGRESS_INTERVAL_NS = 300_000_000L;

    final DownloadFileInfo info;
    /** Set by pause/reStart/delete; the worker stops at the next chance. */
    volatile boolean cancelled;
    /** Stop without reporting or saving anything (the record was deleted or the dir changed). */
    volatile boolean dropped;
    /** After stopping, queue again (start called while stopping). */
    boolean resumeAfterStop;
    /** After stopping, delete the partial file and queue again (reStart called while running). */
    boolean restartAfterStop;

    private volatile HttpURLConnection connection;
    private final CountDownLatch finished = new CountDownLatch(1);

    DownloadTask(DownloadFileInfo info) {
        this.info = info;
    }

    void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    boolean awaitFinished(long timeoutMs) {
        try {
            return finished.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void run() {
        FileDownloadStatusFailReason failure = null;
        boolean completed = false;
        try {
            FileDownloadConfiguration config = FileDownloader.currentConfig();
            for (int attempt = 0; !cancelled; attempt++) {
                FileDownloader.taskPreparing(this);
                try {
                    transfer(config.connectTimeout);
                    completed = !cancelled;
                    break;
                } catch (Failure f) {
                    if (cancelled) {
                        break;
                    }
                    if (!f.retryable || attempt >= config.retryDownloadTimes) {
                        failure = f.reason;
                        break;
                    }
                    sleepBeforeRetry(attempt);
                }
            }
        } catch (RuntimeException e) {
            failure = new FileDownloadStatusFailReason(FileDownloadStatusFailReason.TYPE_NETWORK, String.valueOf(e), e);
        } finally {
            finished.countDown();
            FileDownloader.taskEnded(this, completed, failure);
        }
    }

    private void transfer(int timeoutMs) throws Failure {
        File file = new File(info.filePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new Failure(FileDownloadStatusFailReason.TYPE_STORAGE, "cannot create " + dir, null, false);
        }
        long existing = file.isFile() ? file.length() : 0;
        HttpURLConnection c;
        int code;
        try {
            c = (HttpURLConnection) new URL(info.url).openConnection();
        } catch (IOException | ClassCastException e) {
            throw new Failure(FileDownloadStatusFailReason.TYPE_URL_ILLEGAL, "not an http url: " + info.url, e, false);
        }
        connection = c;
        try {
            c.setConnectTimeout(timeoutMs);
            c.setReadTimeout(timeoutMs);
            c.setInstanceFollowRedirects(true);
            c.setRequestProperty("Accept-Encoding", "identity");
            if (existing > 0) {
                c.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            if (cancelled) {
                return;
            }
            long requestedAt = System.nanoTime();
            try {
                code = c.getResponseCode();
            } catch (IOException e) {
                throw new Failure(FileDownloadStatusFailReason.TYPE_NETWORK, "connect failed: " + e, e, true);
            }
            long total;
            boolean append;
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                append = true;
                long fromRange = totalFromContentRange(c.getHeaderField("Content-Range"));
                long length = c.getContentLengthLong();
                total = fromRange >= 0 ? fromRange : (length >= 0 ? existing + length : -1);
            } else if (code == HttpURLConnection.HTTP_OK) {
                append = false;
                existing = 0;
                total = c.getContentLengthLong();
            } else if (code == 416 && existing > 0) {
                // Range not satisfiable: the file on disk is already whole, or is stale.
                if (totalFromContentRange(c.getHeaderField("Content-Range")) == existing) {
                    FileDownloader.taskPrepared(this, existing, existing);
                    FileDownloader.taskProgress(this, existing, 0f, 0);
                    return;
                }
                file.delete();
                throw new Failure(FileDownloadStatusFailReason.TYPE_HTTP_STATUS, "HTTP 416, restarting from 0", null, true);
            } else {
                throw new Failure(FileDownloadStatusFailReason.TYPE_HTTP_STATUS, "HTTP " + code, null, code >= 500);
            }
            FileDownloader.taskPrepared(this, existing, total);
            copy(c, file, append, existing, total, requestedAt);
        } finally {
            connection = null;
            c.disconnect();
        }
    }

    /** The first progress report measures speed from requestedAt (the request), later ones from the previous report. */
    private void copy(HttpURLConnection c, File file, boolean append, long downloaded, long total, long requestedAt)
            throws Failure {
        InputStream in;
        OutputStream out;
        try {
            in = c.getInputStream();
        } catch (IOException e) {
            throw new Failure(FileDownloadStatusFailReason.TYPE_NETWORK, "read failed: " + e, e, true);
        }
        try {
            out = new FileOutputStream(file, append);
        } catch (IOException e) {
            closeQuietly(in);
            throw new Failure(FileDownloadStatusFailReason.TYPE_STORAGE, "cannot write " + file + ": " + e, e, false);
        }
        try {
            byte[] buffer = new byte[16 * 1024];
            long lastTime = requestedAt;
            long lastBytes = downloaded;
            boolean first = true;
            while (!cancelled) {
                int n;
                try {
                    n = in.read(buffer);
                } catch (IOException e) {
                    throw new Failure(FileDownloadStatusFailReason.TYPE_NETWORK, "read failed: " + e, e, true);
                }
                if (n < 0) {
                    break;
                }
                try {
                    out.write(buffer, 0, n);
                } catch (IOException e) {
                    throw new Failure(FileDownloadStatusFailReason.TYPE_STORAGE, "cannot write " + file + ": " + e, e, false);
                }
                downloaded += n;
                long now = System.nanoTime();
                if (first || now - lastTime >= PROGRESS_INTERVAL_NS) {
                    float seconds = Math.max(now - lastTime, 1_000_000L) / 1e9f;
                    float speedKb = (downloaded - lastBytes) / 1024f / seconds;
                    long remaining = total > 0 && speedKb > 0 ? (long) Math.ceil((total - downloaded) / 1024f / speedKb) : -1;
                    FileDownloader.taskProgress(this, downloaded, speedKb, remaining);
                    lastTime = now;
                    lastBytes = downloaded;
                    first = false;
                }
            }
            if (!cancelled && total >= 0 && downloaded < total) {
                throw new Failure(FileDownloadStatusFailReason.TYPE_NETWORK,
                        "connection closed at " + downloaded + " of " + total + " bytes", null, true);
            }
            FileDownloader.taskBytes(this, downloaded);
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    private void sleepBeforeRetry(int attempt) {
        long until = System.currentTimeMillis() + Math.min(3000, 1000L * (attempt + 1));
        while (!cancelled && System.currentTimeMillis() < until) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The total after the slash of a Content-Range header; -1 if absent or unknown. */
    private static long totalFromContentRange(String header) {
        if (header == null) {
            return -1;
        }
        int slash = header.lastIndexOf('/');
        try {
            return slash < 0 ? -1 : Long.parseLong(header.substring(slash + 1).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }

    private static final class Failure extends Exception {
        final FileDownloadStatusFailReason reason;
        final boolean retryable;

        Failure(String type, String message, Throwable cause, boolean retryable) {
            super(message, cause);
            this.reason = new FileDownloadStatusFailReason(type, message, cause);
            this.retryable = retryable;
        }
    }
}
