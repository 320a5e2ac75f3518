/*
 * Checks what ApkInstallReceiver does when a package is added. With APK removal turned on, a
 * PackageChangeEvent is posted, the package provider reports the package as installed and the
 * downloaded APK is deleted; in the test that does not turn removal on, the APK stays. Each test
 * downloads a store app, waits until the download is complete, then delivers PACKAGE_ADDED through
 * packageAdded.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.event.PackageChangeEvent;
import com.hf.csyxzs.provider.PackageInfoProvider;
import com.hf.csyxzs.provider.UserPrefs_;
import com.hf.csyxzs.service.ApkInstallReceiver;
import com.hf.csyxzs.utils.DownloadHelper;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.base.Status;

import de.greenrobot.event.EventBus;

public class ApkInstallReceiverTest extends ServerTest {

    /**
     * Registered on the default EventBus to record whether a PackageChangeEvent arrived; volatile
     * because the event may be delivered on a thread other than the one asserting.
     */
    public static class Events {
        volatile boolean packageChanged;

        /**
         * EventBus finds this handler by its onEvent name and its parameter type.
         */
        public void onEvent(PackageChangeEvent event) {
            packageChanged = true;
        }
    }

    @Test
    public void installedPackageReloadsPackagesAndRemovesItsApk() {
        // Turns on removal of the APK after install, the first test's precondition.
        new UserPrefs_(application).edit().autoRemoveFileWhenInstalled().put(true).apply();
        App app = serverApp(3);
        DownloadHelper.download(app);
        // The download runs asynchronously; its record must exist and be complete before its file
        // path is read.
        waitFor(() -> {
            DownloadFileInfo info = FileDownloader.getDownloadFile(app.getFileUrl());
            return info != null && info.getStatus() == Status.DOWNLOAD_STATUS_COMPLETED;
        });
        File apk = new File(FileDownloader.getDownloadFile(app.getFileUrl()).getFilePath());
        // The shadow package manager is told the package exists, so the provider's reload can find
        // it and isInstall can be true.
        PackageInfo installed = new PackageInfo();
        installed.packageName = app.getPackageName();
        shadowOf(application.getPackageManager()).installPackage(installed);
        Events events = new Events();
        // Registered before the broadcast so no event is missed; unregistered once the wait ends.
        EventBus.getDefault().register(events);

        packageAdded(app.getPackageName());

        // Waits for the APK to be deleted, then checks the event and the install state.
        waitFor(() -> !apk.exists());
        EventBus.getDefault().unregister(events);
        assertTrue(events.packageChanged);
        assertTrue(PackageInfoProvider.getInstance().isInstall(app.getPackageName()));
    }

    @Test
    public void installedPackageKeepsItsApkWhenRemovalIsOff() {
        App app = serverApp(4);
        DownloadHelper.download(app);
        waitFor(() -> {
            DownloadFileInfo info = FileDownloader.getDownloadFile(app.getFileUrl());
            return info != null && info.getStatus() == Status.DOWNLOAD_STATUS_COMPLETED;
        });
        File apk = new File(FileDownloader.getDownloadFile(app.getFileUrl()).getFilePath());

        packageAdded(app.getPackageName());
        waitFor(() -> true);

        // With removal not turned on, the file must survive the install.
        assertTrue(apk.exists());
    }

    /**
     * Delivers PACKAGE_ADDED to the receiver the manifest registers for it, as the system does.
     */
    private void packageAdded(String packageName) {
        // The package: URI with the package name is the form PACKAGE_ADDED carries.
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        List<ResolveInfo> receivers = application.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Confirms the manifest resolves this action to ApkInstallReceiver, so the direct call
        // below matches what the system would deliver to.
        assertEquals(ApkInstallReceiver.class.getName(), receivers.get(0).activityInfo.name);
        // onReceive is called directly on a new instance instead of through broadcast delivery.
        new ApkInstallReceiver().onReceive(application, intent);
    }
}
