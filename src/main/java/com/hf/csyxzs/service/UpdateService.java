/*
 * Runs on IntentService's worker thread: takes the download URL from the config held in memory by
 * DataProvider, skips the download when the Wi-Fi-only preference is on and the network is mobile,
 * streams the file into the app's external Downloads folder, and passes its path to PackageUtils
 * to install. A failed transfer returns before install.
 */
package com.hf.csyxzs.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.hf.csyxzs.bean.AppConfig;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.provider.NetworkStateProvider;
import com.hf.csyxzs.provider.UserPrefs_;
import com.hf.csyxzs.utils.PackageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the newer version of this app that the config names, then opens the installer.
 * With "download the update on Wi-Fi only" set, nothing is downloaded over mobile data.
 */
public class UpdateService extends IntentService {

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppConfig config = DataProvider.getInstance().getConfig();
        // Until a config with a download URL has been set, the intent does nothing.
        if (config == null || config.getDownloadUrl() == null) {
            return;
        }
        if (new UserPrefs_(this).isWifiDownloadSelfUpdatePackage().get()
                && NetworkStateProvider.getInstance().isMobile()) {
            return;
        }
        // Named after the URL's last path segment: a URL ending in /files/app.apk is saved as
        // app.apk, and an existing file of that name is overwritten.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                Uri.parse(config.getDownloadUrl()).getLastPathSegment());
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(config.getDownloadUrl()).openConnection();
            conn.setConnectTimeout(15000);
            // Both streams close when the block ends, before disconnect runs in finally.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Reached only after the whole body has been copied without an IOException.
        PackageUtils.installPackage(this, file.getPath());
    }
}
