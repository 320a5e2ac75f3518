/*
 * Streams one App's resource into its file on this connection's own thread, asking the server only
 * for bytes past the App's saved curLength. Each chunk written advances curLength on the App
 * object itself, so the App carries the resume point from one run to the next. Results go to the
 * listener: onTransProgress at most once a second, onTransError after state 5 is set on failure,
 * and onTransferred after the stream ends. If the state leaves 2 mid-stream the thread stops with
 * no callback.
 */
package com.hf.csyxzs.download;

import com.hf.csyxzs.bean.App;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * 资源文件下载连接：把app.getResourceUrl()下载到fileDirectory/fileName，
 * 从curLength处断点续传。app的状态不再是2（下载中）时悄悄结束
 * 
 */
public class FileDownloadHttpConnection extends HttpConnection {

    /**
     * onTransProgress的最小间隔 1s
     */
    private static final long PROGRESS_INTERVAL = 1000;

    private App app;
    private FileDownloadHttpConnectionListener fileListener;

    public FileDownloadHttpConnection(App app, FileDownloadHttpConnectionListener listener) {
        super(new HttpRequest(app.getResourceUrl(), "GET"), listener);
        this.app = app;
        this.fileListener = listener;
    }

    @Override
    public void run() {
        int id = app.getId();
        HttpURLConnection conn = null;
        try (RandomAccessFile raf = new RandomAccessFile(new File(app.getFileDirectory(), app.getFileName()), "rw")) {
            // A new map each run, so the Range header is not written into the App's own properties
            // map.
            HashMap<String, String> headers = new HashMap<String, String>();
            if (app.getConnProperties() != null) {
                headers.putAll(app.getConnProperties());
            }
            // Open-ended range: with curLength 5000 the header is "bytes=5000-".
            headers.put("Range", "bytes=" + app.getCurLength() + "-");
            request.setHeaders(headers);
            conn = connect();
            // Any status but 206 means the body is the whole file, so writing restarts at offset
            // 0.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                // 服务器不支持Range，从头开始
                app.setCurLength(0);
            }
            // Cuts the file to the resume point, dropping bytes past the last recorded length;
            // with curLength 0 the file is emptied before the full body is written.
            raf.setLength(app.getCurLength());
            raf.seek(app.getCurLength());

            InputStream in = conn.getInputStream();
            byte[] buf = new byte[8 * 1024];
            long lastProgress = System.currentTimeMillis();
            int n;
            while ((n = in.read(buf)) != -1) {
                // Checked before each write, so a state change made from another thread stops the
                // loop within one 8 KiB read, leaving the file and curLength at the same length.
                if (app.getState() != 2) {
                    return;
                }
                raf.write(buf, 0, n);
                app.setCurLength(app.getCurLength() + n);
                // Wall-clock throttle: with one read every 100 ms, about every tenth chunk
                // triggers a report.
                if (System.currentTimeMillis() - lastProgress >= PROGRESS_INTERVAL) {
                    lastProgress = System.currentTimeMillis();
                    fileListener.onTransProgress(id);
                }
            }
            app.setFinished(true);
            app.setState(4);
        } catch (IOException | NetWorkInvalidException e) {
            e.printStackTrace();
            app.setState(5);
            fileListener.onTransError(id);
            return;
        } finally {
            // Runs on every exit, including the early return when the state changes.
            if (conn != null) {
                conn.disconnect();
            }
        }
        fileListener.onTransferred(id);
    }
}
