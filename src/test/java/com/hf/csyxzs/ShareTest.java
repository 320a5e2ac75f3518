/*
 * Checks that SocialProvider.shareApp hands the config's shareUrl to UMSocialService as the target
 * URL for both QZone and QQ. It runs under Robolectric without the test server, using a plain
 * Activity as context.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.hf.csyxzs.bean.AppConfig;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.provider.SocialProvider;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shareAppSendsTheConfigShareUrlToEveryPlatformIncludingQZone() {
        AppConfig config = new AppConfig();
        // Any recognisable URL works; the assertions only compare it with what was shared.
        config.shareUrl = "http://127.0.0.1:8000/share/";
        DataProvider.getInstance().setConfig(config);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new SocialProvider(activity).shareApp();

        // lastShare gives the contents of the most recent share, keyed by platform.
        UMSocialService.Share share = UMSocialService.lastShare();
        assertEquals(config.shareUrl, share.contents.get(SHARE_MEDIA.QZONE).getTargetUrl());
        assertEquals(config.shareUrl, share.contents.get(SHARE_MEDIA.QQ).getTargetUrl());
    }
}
