// Stand-in of the app's backend: the in-memory data, loaded from seed.json.
package com.hf.csyxzs.server;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server's data: typed public lists that handlers change and tests read back. Field names
 * follow the app's beans, so one Gson (snake_case keys, "yyyy-MM-dd HH:mm:ss" dates) reads the
 * seed and writes the responses.
 */
public class Store {

    /** Marks a field that the seed may set but that is never sent to the app. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Hidden {
    }

    public static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .serializeNulls()
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getAnnotation(Hidden.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> c) {
                    return false;
                }
            })
            .create();

    public static class AppConfig {
        public int versionCode;
        public String versionName;
        public String updateContent;
        public boolean forceUpdate;
        public String shareUrl;
        public String aboutus;
        public String downloadUrl;
    }

    public static class Keyword {
        public int id;
        public String keyword;
    }

    public static class Ad {
        public int type;
        public int appId;
        public int id;
        public String title;
        public String picUrl;
        public Date start;
        public Date end;
        public String url;
        public float sort;
    }

    public static class Image {
        public String picUrl;
    }

    public static class App {
        public int id;
        public String name;
        public String packageName;
        public String originPackage;
        public int versionCode;
        public String versionName;
        public String fileUrl;
        public String picUrl;
        public long size;
        public String fileSizeStr;
        public String shortDesc;
        public String desc;
        public String updateContent;
        public String notice;
        public String company;
        public int catId;
        public String catName;
        public int crackCatId;
        public String crackCatName;
        public int downloads;
        public int searchs;
        public int comments;
        public int gifts;
        public int articles;
        public float star;
        public float avgStar;
        public int star1;
        public int star2;
        public int star3;
        public int star4;
        public int star5;
        public boolean bt;
        public boolean debut;
        public boolean noAd;
        public boolean safe;
        public Date created;
        public Date apkUpdateTime;
        public List<String> tagList;
        public List<Image> images;
        public boolean isGame;
    }

    public static class User {
        public int id;
        public String nick;
        public String sign;
        public String phone;
        public int gender;
        public String genderDesc;
        public boolean isBan;
        public String banReason;
        public String avatar;
        public String avatarThumbUrl;
        public String avatarLargeUrl;
        public String avatarOriginUrl;
        public String token;
        @Hidden
        public String password;
        /** Social sign-in: 1 QQ, 2 Tencent, 3 Sina; 0 for a phone account. */
        @Hidden
        public int platform;
        @Hidden
        public String uid;
    }

    public AppConfig config;
    /** Size of the newer app apk at config.downloadUrl. */
    public long configApkSize;
    public List<App> apps;
    public List<User> users;
    public List<Ad> ads;
    public List<Keyword> keywords;

    /** Base URL that relative seed URLs were resolved against. */
    public transient String base;
    /** Served apk files: file name to size in bytes. */
    public transient Map<String, Long> apkSizes = new HashMap<>();

    /** Reads seed.json and makes its URLs absolute against base (which ends with "/"). */
    public static Store load(String base) throws IOException {
        Store s;
        try (InputStream in = Store.class.getResourceAsStream("seed.json");
                Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            s = GSON.fromJson(r, Store.class);
        }
        s.base = base;
        s.apkSizes = new HashMap<>();
        s.config.shareUrl = s.abs(s.config.shareUrl);
        s.config.downloadUrl = s.abs(s.config.downloadUrl);
        s.apkSizes.put(fileName(s.config.downloadUrl), s.configApkSize);
        for (App a : s.apps) {
            a.fileUrl = s.abs(a.fileUrl);
            a.picUrl = s.abs(a.picUrl);
            for (Image i : a.images) {
                i.picUrl = s.abs(i.picUrl);
            }
            s.apkSizes.put(fileName(a.fileUrl), a.size);
        }
        for (Ad a : s.ads) {
            a.picUrl = s.abs(a.picUrl);
            a.url = s.abs(a.url);
        }
        for (User u : s.users) {
            s.setAvatar(u, s.abs(u.avatar));
        }
        return s;
    }

    /** Makes a relative URL absolute; absolute URLs and null stay as they are. */
    public String abs(String url) {
        return url == null || url.isEmpty() || url.startsWith("http") ? url : base + url;
    }

    private static String fileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public App app(int id) {
        for (App a : apps) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    public User userByPhone(String phone) {
        for (User u : users) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    public User userByToken(String token) {
        for (User u : users) {
            if (token != null && token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    public User userBySocial(int platform, String uid) {
        for (User u : users) {
            if (u.platform == platform && uid.equals(u.uid)) {
                return u;
            }
        }
        return null;
    }

    /** Adds a user with the next id, a new token and the default avatar when none is given. */
    public User addUser(String nick, String avatar) {
        User u = new User();
        for (User o : users) {
            u.id = Math.max(u.id, o.id);
        }
        u.id++;
        u.nick = nick;
        u.sign = "";
        u.genderDesc = "保密";
        u.token = UUID.randomUUID().toString().replace("-", "");
        setAvatar(u, avatar == null || avatar.isEmpty() ? abs("media/img/avatar_default.png") : avatar);
        users.add(u);
        return u;
    }

    private void setAvatar(User u, String avatar) {
        u.avatar = avatar;
        u.avatarThumbUrl = avatar;
        u.avatarLargeUrl = avatar;
        u.avatarOriginUrl = avatar;
    }
}
