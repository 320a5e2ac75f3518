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
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToIntFunction;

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
        public int count;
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
        public Date updated;
        public List<String> tagList;
        public List<Image> images;
        public boolean isGame;
        public int views;
        public boolean single;
        public boolean required;
        public boolean essence;
        /** Seed only: days since the last update, which sets updated and apkUpdateTime. */
        @Hidden
        public int updatedDaysAgo;
    }

    public static class Catalog {
        public int id;
        public String title;
        public String picUrl;
        public boolean isGame;
    }

    public static class FeatureApp {
        public int id;
        public float sort;
        public int catId;
        @Hidden
        public int appId;
        public App app;
        public String picUrl;
    }

    public static class FeatureCategory {
        public int id;
        public boolean isGame;
        public String title;
        public String desc;
        public String titleBgColor;
        public List<FeatureApp> features;
    }

    /** A topic; apps is filled from appIds when sent. */
    public static class Special {
        public int id;
        public String title;
        public String desc;
        public String picUrl;
        public List<App> apps;
        @Hidden
        public List<Integer> appIds;
    }

    /** A cracked-game category; apps is filled when sent. */
    public static class CrackCat {
        public int id;
        public String title;
        public String desc;
        public List<App> apps;
    }

    /** A game server opening: the seed gives days from today and the time of day. */
    public static class OpenTime {
        public int id;
        public String name;
        public Date openTime;
        public int appId;
        public App app;
        @Hidden
        public int days;
        @Hidden
        public String time;
    }

    /** What others see of a user. */
    public static class Author {
        public int id;
        public String nick;
        public String sign;
        public int gender;
        public String genderDesc;
        public String avatar;
        public String avatarThumbUrl;
        public String avatarLargeUrl;
        public String avatarOriginUrl;
    }

    public static class CommentImage {
        public String thumbUrl;
        public String originUrl;
        public int picWidth;
        public int picHeight;
    }

    /** A review; user, nick and replyList are filled when sent. */
    public static class Comment {
        public int id;
        public int appId;
        public int contentType;
        public int contentId;
        public int userId;
        public String nick;
        public Author user;
        public String content;
        public float rate;
        public Date created;
        public String phoneModel;
        public int likes;
        public int replyCount;
        public List<CommentImage> images = new ArrayList<>();
        public List<CommentReply> replyList;
        /** Users who liked it. */
        @Hidden
        public List<Integer> diggers = new ArrayList<>();
    }

    /** A reply; user and replyUser are filled when sent. */
    public static class CommentReply {
        public int id;
        public int commentId;
        public int userId;
        public Author user;
        public int replyUserId;
        public Author replyUser;
        public String content;
        public String phoneModel;
        public Date created;
    }

    public static class Gift {
        public int id;
        public int appId;
        public App app;
        public String title;
        public String detail;
        public String usage;
        public int total;
        public int rest;
        public Date expire;
    }

    public static class GiftRecord {
        public int id;
        public int giftId;
        public Gift gift;
        public int appId;
        public App app;
        public int userId;
        public String code;
        public Date created;
    }

    public static class Article {
        public int id;
        public int appId;
        public String title;
        public Date created;
        public Date updated;
        public String picUrl;
        public String shortDesc;
        public String content;
        public int views;
        public String author;
    }

    public static class Feedback {
        public int id;
        public int userId;
        public String content;
        public Date created;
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
        /** Favourite app ids, newest first. */
        @Hidden
        public List<Integer> favs = new ArrayList<>();
    }

    public AppConfig config;
    /** Size of the newer app apk at config.downloadUrl. */
    public long configApkSize;
    public List<App> apps;
    public List<User> users;
    public List<Ad> ads;
    public List<Keyword> keywords;
    public List<Catalog> catalogs;
    public List<FeatureCategory> features;
    public List<Special> specials;
    public List<CrackCat> crackCats;
    public List<OpenTime> openTimes;
    public List<Comment> comments;
    public List<CommentReply> replies;
    public List<Gift> gifts;
    public List<GiftRecord> giftRecords = new ArrayList<>();
    public List<Article> articles;
    public List<Feedback> feedbacks = new ArrayList<>();

    /** Base URL that relative seed URLs were resolved against. */
    public transient String base;
    /** Served apk files: file name to size in bytes. */
    public transient Map<String, Long> apkSizes = new HashMap<>();
    /** Uploaded images served under media/img/: file name to bytes. */
    public transient Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    /** Reads seed.json and makes its URLs absolute against base (which ends with "/"). */
    public static Store load(String base) throws IOException {
        Store s;
        try (InputStream in = Store.class.getResourceAsStream("seed.json");
                Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            s = GSON.fromJson(r, Store.class);
        }
        s.base = base;
        s.apkSizes = new HashMap<>();
        s.uploads = new ConcurrentHashMap<>();
        s.config.shareUrl = s.abs(s.config.shareUrl);
        s.config.downloadUrl = s.abs(s.config.downloadUrl);
        s.apkSizes.put(fileName(s.config.downloadUrl), s.configApkSize);
        long now = System.currentTimeMillis();
        for (App a : s.apps) {
            a.fileUrl = s.abs(a.fileUrl);
            a.picUrl = s.abs(a.picUrl);
            for (Image i : a.images) {
                i.picUrl = s.abs(i.picUrl);
            }
            s.apkSizes.put(fileName(a.fileUrl), a.size);
            a.updated = new Date(now - a.updatedDaysAgo * DAY - a.id * 60000L);
            a.apkUpdateTime = a.updated;
            a.catName = s.catalog(a.catId) == null ? "" : s.catalog(a.catId).title;
            a.crackCatName = s.crackCat(a.crackCatId) == null ? "" : s.crackCat(a.crackCatId).title;
        }
        for (Ad a : s.ads) {
            a.picUrl = s.abs(a.picUrl);
            a.url = s.abs(a.url);
        }
        for (User u : s.users) {
            s.setAvatar(u, s.abs(u.avatar));
        }
        for (Catalog c : s.catalogs) {
            c.picUrl = s.abs(c.picUrl);
        }
        for (FeatureCategory c : s.features) {
            for (FeatureApp f : c.features) {
                f.catId = c.id;
                f.app = s.app(f.appId);
                f.picUrl = s.abs(f.picUrl);
            }
            c.features.sort(Comparator.comparingDouble(f -> f.sort));
        }
        for (Special sp : s.specials) {
            sp.picUrl = s.abs(sp.picUrl);
        }
        Calendar today = Calendar.getInstance();
        for (OpenTime o : s.openTimes) {
            Calendar c = (Calendar) today.clone();
            c.add(Calendar.DAY_OF_MONTH, o.days);
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(o.time.substring(0, 2)));
            c.set(Calendar.MINUTE, Integer.parseInt(o.time.substring(3, 5)));
            c.set(Calendar.SECOND, 0);
            o.openTime = c.getTime();
            o.app = s.app(o.appId);
        }
        for (Comment c : s.comments) {
            // Seeded comments are all app comments (content type 0).
            c.contentId = c.appId;
            for (CommentImage i : c.images) {
                i.thumbUrl = s.abs(i.thumbUrl);
                i.originUrl = s.abs(i.originUrl);
                i.picWidth = Media.SIDE;
                i.picHeight = Media.SIDE;
            }
        }
        for (CommentReply r : s.replies) {
            s.comment(r.commentId).replyCount++;
        }
        for (Gift g : s.gifts) {
            g.app = s.app(g.appId);
        }
        for (GiftRecord r : s.giftRecords) {
            r.gift = s.gift(r.giftId);
            r.appId = r.gift.appId;
            r.app = r.gift.app;
        }
        for (Article a : s.articles) {
            a.picUrl = s.abs(a.picUrl);
        }
        for (App a : s.apps) {
            s.recount(a);
        }
        return s;
    }

    private static final long DAY = 24 * 3600 * 1000L;

    /** Sets an app's comment, gift and article counts and its average star from the data. */
    public void recount(App a) {
        a.comments = (int) comments.stream().filter(c -> c.appId == a.id).count();
        a.gifts = (int) gifts.stream().filter(g -> g.appId == a.id).count();
        a.articles = (int) articles.stream().filter(r -> r.appId == a.id).count();
        int n = a.star1 + a.star2 + a.star3 + a.star4 + a.star5;
        int sum = a.star1 + 2 * a.star2 + 3 * a.star3 + 4 * a.star4 + 5 * a.star5;
        a.avgStar = n == 0 ? 0 : Math.round(sum * 10f / n) / 10f;
        a.star = a.avgStar;
    }

    /** The next free id of a list. */
    public static <T> int nextId(List<T> list, ToIntFunction<T> id) {
        return list.stream().mapToInt(id).max().orElse(0) + 1;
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

    public Catalog catalog(int id) {
        return catalogs.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    public CrackCat crackCat(int id) {
        return crackCats.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    public Special special(int id) {
        return specials.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    public Comment comment(int id) {
        return comments.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    public Gift gift(int id) {
        return gifts.stream().filter(g -> g.id == id).findFirst().orElse(null);
    }

    public Article article(int id) {
        return articles.stream().filter(a -> a.id == id).findFirst().orElse(null);
    }

    public User user(int id) {
        return users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    /** What others see of a user, or null for an unknown id. */
    public Author author(int userId) {
        User u = user(userId);
        if (u == null) {
            return null;
        }
        Author a = new Author();
        a.id = u.id;
        a.nick = u.nick;
        a.sign = u.sign;
        a.gender = u.gender;
        a.genderDesc = u.genderDesc;
        a.avatar = u.avatar;
        a.avatarThumbUrl = u.avatarThumbUrl;
        a.avatarLargeUrl = u.avatarLargeUrl;
        a.avatarOriginUrl = u.avatarOriginUrl;
        return a;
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

    public void setAvatar(User u, String avatar) {
        u.avatar = avatar;
        u.avatarThumbUrl = avatar;
        u.avatarLargeUrl = avatar;
        u.avatarOriginUrl = avatar;
    }
}
