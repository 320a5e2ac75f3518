// Stand-in for Umeng social's UMSocialService: shares are recorded (see lastShare), sign-in and profile answer at once with fixed data.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every listener call is posted to the main Looper. openShare: onStart, then onComplete(first
 * platform of the panel order, 200, entity). doOauthVerify: onStart, then onComplete with a Bundle
 * whose "uid" is "uid_" + platform in lower case. getPlatformInfo: onStart, then onComplete(200,
 * {uid, screen_name = platform in lower case + "_user", profile_image_url =
 * "http://127.0.0.1/umeng/avatar/" + platform in lower case + ".png"}).
 */
public class UMSocialService {

    /** One openShare call as a share panel would have received it. */
    public static final class Share {
        public final String descriptor;
        public final String appWebSite;
        /** Text set by setShareContent. */
        public final String shareContent;
        /** Image set by setShareMedia(UMImage). */
        public final UMImage image;
        /** Per-platform contents set by setShareMedia, in the order they were set. */
        public final Map<SHARE_MEDIA, BaseShareContent> contents;
        /** The platforms offered by the panel, in panel order. */
        public final List<SHARE_MEDIA> platforms;
        /** The platform the share was reported done for (the first of platforms). */
        public final SHARE_MEDIA sharedTo;

        Share(UMSocialService s, List<SHARE_MEDIA> platforms) {
            this.descriptor = s.descriptor;
            this.appWebSite = s.appWebSite;
            this.shareContent = s.shareContent;
            this.image = s.shareImage;
            this.contents = Collections.unmodifiableMap(new LinkedHashMap<>(s.contents));
            this.platforms = Collections.unmodifiableList(platforms);
            this.sharedTo = platforms.isEmpty() ? null : platforms.get(0);
        }
    }

    private static final List<Share> shares = new ArrayList<>();

    private final String descriptor;
    private String appWebSite;
    private String shareContent;
    private UMImage shareImage;
    private final Map<SHARE_MEDIA, BaseShareContent> contents = new LinkedHashMap<>();

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public static synchronized Share lastShare() {
        return shares.isEmpty() ? null : shares.get(shares.size() - 1);
    }

    public void setAppWebSite(String url) {
        this.appWebSite = url;
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareMedia(UMImage image) {
        this.shareImage = image;
    }

    public void setShareMedia(BaseShareContent content) {
        if (content != null) {
            contents.put(content.getTargetPlatform(), content);
        }
    }

    public void setShareContent(String text) {
        this.shareContent = text;
    }

    public void openShare(Activity activity, final SocializeListeners.SnsPostListener listener) {
        final Share share = new Share(this, getConfig().getPlatformOrder());
        synchronized (UMSocialService.class) {
            shares.add(share);
        }
        if (listener != null) {
            post(() -> {
                listener.onStart();
                listener.onComplete(share.sharedTo, 200, new SocializeEntity(descriptor));
            });
        }
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        post(() -> {
            listener.onStart(platform);
            Bundle value = new Bundle();
            value.putString("uid", uid(platform));
            listener.onComplete(value, platform);
        });
    }

    public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        post(() -> {
            listener.onStart();
            String name = platform.name().toLowerCase(Locale.ROOT);
            Map<String, Object> info = new HashMap<>();
            info.put("uid", uid(platform));
            info.put("screen_name", name + "_user");
            info.put("profile_image_url", "http://127.0.0.1/umeng/avatar/" + name + ".png");
            listener.onComplete(200, info);
        });
    }

    private static String uid(SHARE_MEDIA platform) {
        return "uid_" + platform.name().toLowerCase(Locale.ROOT);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
