/*
 * Starts the app under Robolectric and checks what its application class sets up on launch. The
 * download service must be started, the image loader initialised, the API client given a service,
 * and the file downloader must report a list of download files.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.service.DownloadService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.wlf.filedownloader.FileDownloader;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartInitialisesProvidersAndStartsDownloadService() {
        // The runner creates the application before the test body runs, so the first service
        // recorded on its shadow is one that start-up launched.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals(DownloadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(ApiClient.getInstance().getService());
        assertNotNull(FileDownloader.getDownloadFiles());
    }
}
