// Stand-in of the app's backend: an HTTP server on loopback that answers the app's API.
package com.hf.csyxzs.server;

import com.hf.csyxzs.server.Store.Ad;
import com.hf.csyxzs.server.Store.App;
import com.hf.csyxzs.server.Store.Article;
import com.hf.csyxzs.server.Store.Comment;
import com.hf.csyxzs.server.Store.CommentImage;
import com.hf.csyxzs.server.Store.CommentReply;
import com.hf.csyxzs.server.Store.CrackCat;
import com.hf.csyxzs.server.Store.Feedback;
import com.hf.csyxzs.server.Store.FeatureCategory;
import com.hf.csyxzs.server.Store.Gift;
import com.hf.csyxzs.server.Store.GiftRecord;
import com.hf.csyxzs.server.Store.Keyword;
import com.hf.csyxzs.server.Store.OpenTime;
import com.hf.csyxzs.server.Store.Special;
import com.hf.csyxzs.server.Store.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves the API paths of ApiService plus the apk and image files under /media/. Routes are keyed
 * "METHOD /path/"; a handler returns the object to send as JSON, or a Reply for another status.
 */
public class StubServer {

    /** A JSON body with an HTTP status other than 200. */
    public static class Reply {
        public final int status;
        public final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    /** The write-result wrapper: code 1 on success, else code 0 and a message. */
    public static class Result {
        public int code;
        public String error;
        public Object result;
    }

    /** An HTML page instead of JSON. */
    static class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    /** One page of a list; end is set on the last page. */
    static class Page {
        List<?> results;
        boolean end;
    }

    /** A page of apps with the banners shown above them. */
    static class SubjectPage extends Page {
        List<Recommend> recommends;
    }

    static class Recommend {
        int id;
        String title;
        String picUrl;
        int appId;
    }

    static class SpecialApps {
        Special special;
        List<App> apps;
    }

    static class Credentials {
        int client;
        String phone;
        String password;
    }

    interface Handler {
        Object handle(Request r);
    }

    /** A handler that needs the signed-in user. */
    interface UserHandler {
        Object handle(Request r, User u);
    }

    /** A file part of a multipart body. */
    static class Part {
        final String name;
        final String filename;
        final String type;
        final byte[] data;

        Part(String name, String filename, String type, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.type = type;
            this.data = data;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("\\bfilename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*([^\\s;]+)");
    private static final byte[] CRLF = {'\r', '\n'};
    private static final byte[] CRLF2 = {'\r', '\n', '\r', '\n'};

    /** One incoming call: its query, form and multipart parameters, body and signed-in user. */
    static class Request {
        final Map<String, String> params = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        final String body;
        final boolean json;
        final String token;
        final Store store;

        Request(HttpExchange ex, Store store) throws IOException {
            byte[] raw = ex.getRequestBody().readAllBytes();
            body = new String(raw, StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            json = type != null && type.startsWith("application/json");
            parse(ex.getRequestURI().getRawQuery());
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body);
            }
            if (type != null && type.startsWith("multipart/form-data")) {
                Matcher m = BOUNDARY.matcher(type);
                if (m.find()) {
                    parseMultipart(raw, m.group(1));
                }
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.startsWith("Token ") ? auth.substring(6).trim() : null;
            this.store = store;
        }

        /**
         * Splits a multipart body at "CRLF--boundary": parts with a filename go to files, the
         * others to params. The bytes of a part are kept as they are.
         */
        private void parseMultipart(byte[] raw, String boundary) {
            byte[] b = new byte[raw.length + 2];
            b[0] = '\r';
            b[1] = '\n';
            System.arraycopy(raw, 0, b, 2, raw.length);
            byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(b, delim, 0);
            while (at >= 0) {
                int lineEnd = indexOf(b, CRLF, at + delim.length);
                int next = indexOf(b, delim, at + delim.length);
                int headEnd = indexOf(b, CRLF2, at + delim.length);
                if (lineEnd < 0 || next < 0 || headEnd < 0 || headEnd > next) {
                    return;
                }
                String head = new String(b, lineEnd + 2, headEnd - lineEnd - 2, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(b, headEnd + 4, next);
                Matcher name = PART_NAME.matcher(head);
                Matcher file = PART_FILE.matcher(head);
                Matcher type = PART_TYPE.matcher(head);
                if (name.find()) {
                    if (file.find()) {
                        files.add(new Part(name.group(1), file.group(1),
                                type.find() ? type.group(1) : "application/octet-stream", data));
                    } else {
                        params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                    }
                }
                at = next;
            }
        }

        private static int indexOf(byte[] b, byte[] what, int from) {
            outer:
            for (int i = from; i <= b.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) {
                    if (b[i + j] != what[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** The signed-in user of the Authorization header, or null. */
        User user() {
            return store.userByToken(token);
        }

        private void parse(String s) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                        URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        String param(String key) {
            return params.get(key);
        }

        int intParam(String key, int fallback) {
            try {
                return Integer.parseInt(params.get(key).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        float floatParam(String key, float fallback) {
            try {
                return Float.parseFloat(params.get(key).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /** A flag given as 1/0 or True/False; null when absent. */
        Boolean flag(String key) {
            String v = params.get(key);
            if (v == null || v.trim().isEmpty()) {
                return null;
            }
            return v.trim().equals("1") || v.trim().equalsIgnoreCase("true");
        }

        /** A text parameter trimmed, or "" when absent. */
        String text(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        <T> T json(Class<T> type) {
            return Store.GSON.fromJson(body, type);
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Handler> routes = new HashMap<>();
    private final String url;
    private final Store store;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = Store.load(url);
        routes.put("GET /market/config/", this::config);
        routes.put("GET /market/ads/", this::ads);
        routes.put("GET /market/search/keywords/", r -> store.keywords);
        routes.put("POST /market/apps/downloadcount/", this::downloadCount);
        routes.put("POST /user/login/", this::login);
        routes.put("GET /user/relogin/", auth(this::relogin));
        routes.put("POST /account/register/", this::register);
        routes.put("GET /market/catalogs/", this::catalogs);
        routes.put("GET /market/features/", this::features);
        routes.put("GET /market/apps/list/", this::appList);
        routes.put("GET /market/apps/app-subject/", this::appSubject);
        routes.put("GET /market/app/", this::app);
        routes.put("GET /market/apps/tag/", this::tagApps);
        routes.put("POST /market/apps/upgrade/", this::upgradeApps);
        routes.put("POST /market/apps/check/cracks/", this::crackApps);
        routes.put("GET /market/specials/collection/", this::specialCollection);
        routes.put("GET /market/specials/", this::specials);
        routes.put("GET /market/special/apps/", this::specialApps);
        routes.put("GET /market/special/v2/apps/", this::specialV2Apps);
        routes.put("GET /market/apps/crack/collection/", this::crackCollection);
        routes.put("GET /market/apps/open/today/", r -> openTimes(r, true));
        routes.put("GET /market/apps/open/future/", r -> openTimes(r, false));
        routes.put("GET /apps/rank/", this::rank);
        routes.put("GET /app/installs/", this::installs);
        routes.put("GET /app/images/", this::images);
        routes.put("GET /app/rank/hotsearch/", this::hotSearch);
        routes.put("GET /apps/search/", this::search);
        routes.put("GET /apps/search/suggest/", this::suggest);
        routes.put("POST /app/addsearchcount/", this::addSearchCount);
        routes.put("POST /market/search/keyword/add/", this::addKeywordCount);
        routes.put("GET /app/gifts/", this::gifts);
        routes.put("POST /app/gift/receive/", auth(this::receiveGift));
        routes.put("GET /user/gifts/", auth(this::userGifts));
        routes.put("GET /app/articles/", this::articles);
        routes.put("GET /app/article/", this::articlePage);
        routes.put("GET /market/comments/", this::comments);
        routes.put("POST /market/comment/new/", auth(this::createComment));
        routes.put("GET /market/comment/reply/list/", this::replies);
        routes.put("POST /market/comment/reply/create/", auth(this::createReply));
        routes.put("POST /market/comment/dig/", auth(this::dig));
        routes.put("POST /user/app/fav/", auth(this::fav));
        routes.put("POST /user/app/disfav/", auth(this::disfav));
        routes.put("POST /user/app/isfav/", auth((r, u) -> ok(u.favs.contains(r.intParam("app_id", -1)))));
        routes.put("GET /user/app/favs/", auth(this::favs));
        routes.put("GET /user/app/comments/", auth(this::myComments));
        routes.put("POST /user/info/change/", auth(this::changeInfo));
        routes.put("POST /user/avatar/upload/", auth(this::uploadAvatar));
        routes.put("POST /feedback/", this::feedback);
        http.createContext("/", this::dispatch);
        http.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    /** Base URL, ending with "/". */
    public String url() {
        return url;
    }

    /** The live data; lock on it while reading it as requests may be running. */
    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("stand-in server at " + s.url());
        Thread.currentThread().join();
    }

    static Result ok(Object result) {
        Result r = new Result();
        r.code = 1;
        r.result = result;
        return r;
    }

    static Result fail(String error) {
        Result r = new Result();
        r.error = error;
        return r;
    }

    /** Runs h with the signed-in user, or answers 401 without one. */
    private Handler auth(UserHandler h) {
        return r -> {
            User u = r.user();
            return u == null ? new Reply(401, fail("请先登录")) : h.handle(r, u);
        };
    }

    /** The part of list on the requested page (page from 1, page_size, 15 by default). */
    static <T> List<T> slice(List<T> list, Request r) {
        int size = Math.max(1, r.intParam("page_size", 15));
        long from = (long) (Math.max(1, r.intParam("page", 1)) - 1) * size;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList((int) from, (int) Math.min(list.size(), from + size)));
    }

    /** The requested page of list with its end flag. */
    static <P extends Page> P page(P p, List<?> list, Request r) {
        p.results = slice(list, r);
        int size = Math.max(1, r.intParam("page_size", 15));
        p.end = (long) Math.max(1, r.intParam("page", 1)) * size >= list.size();
        return p;
    }

    static Page page(List<?> list, Request r) {
        return page(new Page(), list, r);
    }

    // ---- routing

    private void dispatch(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                media(ex, path);
                return;
            }
            Handler h = routes.get(ex.getRequestMethod() + " " + path);
            if (h == null) {
                send(ex, 404, "application/json; charset=utf-8", json(fail("接口不存在")));
                return;
            }
            Request req = new Request(ex, store);
            int status = 200;
            String type = "application/json; charset=utf-8";
            byte[] out;
            synchronized (store) {
                Object o = h.handle(req);
                if (o instanceof Reply) {
                    status = ((Reply) o).status;
                    o = ((Reply) o).body;
                }
                if (o instanceof Html) {
                    type = "text/html; charset=utf-8";
                    out = ((Html) o).text.getBytes(StandardCharsets.UTF_8);
                } else {
                    out = json(o);
                }
            }
            send(ex, status, type, out);
        } catch (IOException e) {
            // the client went away
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json; charset=utf-8", json(fail("服务器错误")));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] json(Object o) {
        return Store.GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---- files

    private void media(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] upload = path.startsWith("/media/img/") ? store.uploads.get(name) : null;
        if (upload != null) {
            send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", upload);
            return;
        }
        if (path.startsWith("/media/img/") && name.matches("[\\w.-]+\\.png")) {
            send(ex, 200, "image/png", Media.png(name));
            return;
        }
        Long size = path.startsWith("/media/apk/") ? store.apkSizes.get(name) : null;
        if (size == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] data = Media.apk(name, size);
        String type = "application/vnd.android.package-archive";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            send(ex, 200, type, data);
            return;
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? size - 1 : Math.min(Long.parseLong(m.group(2)), size - 1);
        if (from >= size || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(data, (int) from, part, 0, part.length);
        send(ex, 206, type, part);
    }

    // ---- market

    private Object config(Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("config", store.config);
        out.put("keywords", store.keywords);
        return out;
    }

    private Object ads(Request r) {
        int type = r.intParam("type", -1);
        Date now = new Date();
        List<Ad> out = new ArrayList<>();
        for (Ad a : store.ads) {
            if (a.type == type && (a.start == null || !a.start.after(now))
                    && (a.end == null || !a.end.before(now))) {
                out.add(a);
            }
        }
        out.sort(Comparator.comparingDouble(a -> a.sort));
        return out;
    }

    private Object downloadCount(Request r) {
        App a = store.app(r.intParam("id", -1));
        if (a == null) {
            return fail("应用不存在");
        }
        a.downloads++;
        return ok(null);
    }

    // ---- users

    private Object login(Request r) {
        if (r.json) {
            Credentials c = r.json(Credentials.class);
            User u = c == null ? null : store.userByPhone(c.phone);
            if (u == null || u.password == null) {
                return fail("用户不存在");
            }
            return u.password.equals(c.password) ? ok(u) : fail("密码错误");
        }
        String uid = r.param("uid");
        int platform = r.intParam("platform", 0);
        if (uid == null || uid.isEmpty() || platform < 1 || platform > 3) {
            return fail("参数错误");
        }
        User u = store.userBySocial(platform, uid);
        if (u == null) {
            String nick = r.param("nick");
            u = store.addUser(nick == null || nick.isEmpty() ? "用户" + uid : nick, r.param("avatar"));
            u.platform = platform;
            u.uid = uid;
        }
        return ok(u);
    }

    private Object relogin(Request r, User u) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", u);
        return out;
    }

    private Object register(Request r) {
        Credentials c = r.json(Credentials.class);
        if (c == null || c.phone == null || !c.phone.matches("\\d{11}")) {
            return fail("手机号格式不正确");
        }
        if (c.password == null || c.password.length() < 6) {
            return fail("密码至少6位");
        }
        if (store.userByPhone(c.phone) != null) {
            return fail("该手机号已注册");
        }
        User u = store.addUser("用户" + c.phone.substring(7), null);
        u.phone = c.phone;
        u.password = c.password;
        return ok(u);
    }

    // ---- app lists

    private static final int PREVIEW = 4;
    private static final String[] GENDERS = {"保密", "男", "女"};
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static final Map<String, Comparator<App>> ORDER_KEYS = Map.of(
            "id", Comparator.comparingInt(a -> a.id),
            "downloads", Comparator.comparingInt(a -> a.downloads),
            "views", Comparator.comparingInt(a -> a.views),
            "searchs", Comparator.comparingInt(a -> a.searchs),
            "star", Comparator.comparingDouble(a -> a.star),
            "updated", Comparator.comparing(a -> a.updated));

    private final Random random = new Random();

    /** An ordering like "-downloads,-id": the keys in turn, "-" for descending. */
    private static Comparator<App> ordering(String spec) {
        Comparator<App> c = (x, y) -> 0;
        for (String key : (spec == null || spec.isEmpty() ? "-updated,-id" : spec).split(",")) {
            Comparator<App> k = ORDER_KEYS.get(key.trim().replace("-", ""));
            if (k != null) {
                c = c.thenComparing(key.trim().startsWith("-") ? k.reversed() : k);
            }
        }
        return c;
    }

    /** The apps that pass p, in the given ordering. */
    private List<App> apps(Predicate<App> p, String ordering) {
        List<App> out = new ArrayList<>();
        for (App a : store.apps) {
            if (p.test(a)) {
                out.add(a);
            }
        }
        out.sort(ordering(ordering));
        return out;
    }

    /** p, narrowed to the apps whose property equals the flag parameter key when it is given. */
    private static Predicate<App> flag(Predicate<App> p, Request r, String key, Predicate<App> property) {
        Boolean v = r.flag(key);
        return v == null ? p : p.and(a -> property.test(a) == v);
    }

    /** The filters of the app lists. */
    private static Predicate<App> appFilter(Request r) {
        long weekAgo = System.currentTimeMillis() - 7 * 24 * 3600 * 1000L;
        Predicate<App> p = a -> true;
        p = flag(p, r, "is_game", a -> a.isGame);
        p = flag(p, r, "single", a -> a.single);
        p = flag(p, r, "bt", a -> a.bt);
        p = flag(p, r, "required", a -> a.required);
        p = flag(p, r, "essence", a -> a.essence);
        p = flag(p, r, "update_in_week", a -> a.updated.getTime() >= weekAgo);
        int cat = r.intParam("cat", 0);
        if (cat > 0) {
            p = p.and(a -> a.catId == cat);
        }
        int crack = r.intParam("crack_cat", 0);
        if (crack > 0) {
            p = p.and(a -> a.crackCatId == crack);
        }
        String name = r.text("name_like").toLowerCase(Locale.ROOT);
        if (!name.isEmpty()) {
            p = p.and(a -> a.name.toLowerCase(Locale.ROOT).contains(name));
        }
        return p;
    }

    /** The package names of the form field packages ("a,b,"). */
    private static List<String> packages(Request r) {
        List<String> out = new ArrayList<>();
        for (String p : r.text("packages").split(",")) {
            if (!p.trim().isEmpty()) {
                out.add(p.trim());
            }
        }
        return out;
    }

    private Object appList(Request r) {
        return page(apps(appFilter(r), r.param("ordering")), r);
    }

    /** A page of apps and, on every page, banners of the three most downloaded of them. */
    private Object appSubject(Request r) {
        List<App> list = apps(appFilter(r), "-updated,-id");
        SubjectPage p = page(new SubjectPage(), list, r);
        p.recommends = new ArrayList<>();
        List<App> top = new ArrayList<>(list);
        top.sort(ordering("-downloads,-id"));
        for (App a : top.subList(0, Math.min(3, top.size()))) {
            Recommend rec = new Recommend();
            rec.id = a.id;
            rec.title = a.name;
            rec.picUrl = store.abs("media/img/recommend_" + a.id + ".png");
            rec.appId = a.id;
            p.recommends.add(rec);
        }
        return p;
    }

    private Object app(Request r) {
        App a = store.app(r.intParam("id", -1));
        return a == null ? new Reply(404, fail("应用不存在")) : a;
    }

    private Object tagApps(Request r) {
        String tag = r.text("tag");
        return slice(apps(a -> a.tagList.contains(tag), "-downloads,-id"), r);
    }

    /** The apps of the installed packages; the app compares version codes itself. */
    private Object upgradeApps(Request r) {
        List<String> installed = packages(r);
        return apps(a -> installed.contains(a.packageName), "-updated,-id");
    }

    /** Cracked versions of the installed packages. */
    private Object crackApps(Request r) {
        List<String> installed = packages(r);
        return apps(a -> a.crackCatId > 0 && !a.originPackage.equals(a.packageName)
                && installed.contains(a.originPackage), "-downloads,-id");
    }

    /** Apps to show next to one: the same catalog first, then others of its kind. */
    private Object installs(Request r) {
        App self = store.app(r.intParam("app_id", 0));
        int cat = r.intParam("cat_id", 0);
        List<App> out = apps(a -> a != self && (self == null || a.isGame == self.isGame), "-downloads,-id");
        out.sort(Comparator.comparing(a -> a.catId != cat));
        return out.subList(0, Math.min(8, out.size()));
    }

    private Object images(Request r) {
        App a = store.app(r.intParam("app_id", -1));
        return a == null ? new ArrayList<>() : a.images;
    }

    /** wy online games, pj cracked, bs most viewed, anything else by downloads. */
    private Object rank(Request r) {
        Predicate<App> p = flag(a -> true, r, "is_game", a -> a.isGame);
        switch (r.text("type")) {
            case "wy":
                return apps(p.and(a -> a.isGame && !a.single && a.crackCatId == 0), "-downloads,-id");
            case "pj":
                return apps(p.and(a -> a.crackCatId > 0), "-downloads,-id");
            case "bs":
                return apps(p, "-views,-id");
            default:
                return apps(p, "-downloads,-id");
        }
    }

    // ---- catalogs, features, specials, cracks, open times

    private Object catalogs(Request r) {
        Boolean game = r.flag("is_game");
        List<Store.Catalog> out = new ArrayList<>();
        for (Store.Catalog c : store.catalogs) {
            if (game == null || c.isGame == game) {
                out.add(c);
            }
        }
        return out;
    }

    private Object features(Request r) {
        Boolean game = r.flag("is_game");
        List<FeatureCategory> out = new ArrayList<>();
        for (FeatureCategory c : store.features) {
            if (game == null || c.isGame == game) {
                out.add(c);
            }
        }
        return out;
    }

    private List<App> appsOf(Special s) {
        List<App> out = new ArrayList<>();
        for (int id : s.appIds) {
            if (store.app(id) != null) {
                out.add(store.app(id));
            }
        }
        return out;
    }

    /** The special carrying its first PREVIEW apps. */
    private Special preview(Special s) {
        List<App> all = appsOf(s);
        s.apps = new ArrayList<>(all.subList(0, Math.min(PREVIEW, all.size())));
        return s;
    }

    private Object specialCollection(Request r) {
        List<Special> out = slice(store.specials, r);
        out.forEach(this::preview);
        return out;
    }

    private Object specials(Request r) {
        store.specials.forEach(this::preview);
        return page(store.specials, r);
    }

    private Object specialApps(Request r) {
        Special s = store.special(r.intParam("id", -1));
        if (s == null) {
            return new Reply(404, fail("专题不存在"));
        }
        SpecialApps out = new SpecialApps();
        out.apps = appsOf(s);
        out.special = preview(s);
        return out;
    }

    private Object specialV2Apps(Request r) {
        Special s = store.special(r.intParam("id", -1));
        return s == null ? new Reply(404, fail("专题不存在")) : appsOf(s);
    }

    private Object crackCollection(Request r) {
        for (CrackCat c : store.crackCats) {
            List<App> all = apps(a -> a.crackCatId == c.id, "-downloads,-id");
            c.apps = new ArrayList<>(all.subList(0, Math.min(PREVIEW, all.size())));
        }
        return store.crackCats;
    }

    /** Server openings of today, or of the days after today, by time. */
    private Object openTimes(Request r, boolean today) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date start = c.getTime();
        c.add(Calendar.DAY_OF_MONTH, 1);
        Date tomorrow = c.getTime();
        List<OpenTime> out = new ArrayList<>();
        for (OpenTime o : store.openTimes) {
            boolean future = !o.openTime.before(tomorrow);
            if (today ? !o.openTime.before(start) && !future : future) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparing(o -> o.openTime));
        return slice(out, r);
    }

    // ---- search

    private Object hotSearch(Request r) {
        List<App> out = apps(a -> true, "-searchs,-id");
        return out.subList(0, Math.min(10, out.size()));
    }

    private Object search(Request r) {
        String k = r.text("keyword").toLowerCase(Locale.ROOT);
        if (k.isEmpty()) {
            return new ArrayList<>();
        }
        return apps(a -> a.name.toLowerCase(Locale.ROOT).contains(k), "-downloads,-id");
    }

    /** A few names holding the keyword, those starting with it first. */
    private Object suggest(Request r) {
        String k = r.text("keyword").toLowerCase(Locale.ROOT);
        if (k.isEmpty()) {
            return new ArrayList<>();
        }
        List<App> out = apps(a -> a.name.toLowerCase(Locale.ROOT).contains(k), "-downloads,-id");
        out.sort(Comparator.comparing(a -> !a.name.toLowerCase(Locale.ROOT).startsWith(k)));
        return out.subList(0, Math.min(5, out.size()));
    }

    private Object addSearchCount(Request r) {
        App a = store.app(r.intParam("app_id", -1));
        if (a == null) {
            return fail("应用不存在");
        }
        a.searchs++;
        return ok(true);
    }

    private Object addKeywordCount(Request r) {
        int id = r.intParam("id", -1);
        for (Keyword k : store.keywords) {
            if (k.id == id) {
                k.count++;
                return ok(true);
            }
        }
        return fail("关键词不存在");
    }

    // ---- gifts and articles

    private Object gifts(Request r) {
        int app = r.intParam("app_id", -1);
        List<Gift> out = new ArrayList<>();
        for (Gift g : store.gifts) {
            if (g.appId == app) {
                out.add(g);
            }
        }
        return out;
    }

    /** Claims one code of a gift; a second claim by the same user gives the same record. */
    private Object receiveGift(Request r, User u) {
        Gift g = store.gift(r.intParam("gift_id", -1));
        if (g == null) {
            return fail("礼包不存在");
        }
        for (GiftRecord rec : store.giftRecords) {
            if (rec.giftId == g.id && rec.userId == u.id) {
                return ok(rec);
            }
        }
        if (g.expire != null && g.expire.before(new Date())) {
            return fail("礼包已过期");
        }
        if (g.rest <= 0) {
            return fail("礼包已领完");
        }
        g.rest--;
        GiftRecord rec = new GiftRecord();
        rec.id = Store.nextId(store.giftRecords, x -> x.id);
        rec.giftId = g.id;
        rec.gift = g;
        rec.appId = g.appId;
        rec.app = g.app;
        rec.userId = u.id;
        StringBuilder code = new StringBuilder("LB" + g.id + "-");
        for (int i = 0; i < 8; i++) {
            code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        rec.code = code.toString();
        rec.created = new Date();
        store.giftRecords.add(rec);
        return ok(rec);
    }

    private Object userGifts(Request r, User u) {
        List<GiftRecord> out = new ArrayList<>();
        for (GiftRecord rec : store.giftRecords) {
            if (rec.userId == u.id) {
                out.add(rec);
            }
        }
        out.sort(Comparator.comparing((GiftRecord x) -> x.created).thenComparingInt(x -> x.id).reversed());
        return slice(out, r);
    }

    private Object articles(Request r) {
        int app = r.intParam("app_id", -1);
        List<Article> out = new ArrayList<>();
        for (Article a : store.articles) {
            if (a.appId == app) {
                out.add(a);
            }
        }
        out.sort(Comparator.comparing((Article a) -> a.created).reversed());
        return out;
    }

    /** The article as an HTML page; each view counts. */
    private Object articlePage(Request r) {
        Article a = store.article(r.intParam("id", -1));
        if (a == null) {
            return new Reply(404, new Html("<html><body><p>文章不存在</p></body></html>"));
        }
        a.views++;
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(a.created);
        return new Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(a.title)
                + "</title></head><body><h2>" + esc(a.title) + "</h2><p>" + esc(a.author) + " " + date
                + " " + a.views + "人浏览</p>" + a.content + "</body></html>");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- comments

    private static final Comparator<Comment> NEWEST =
            Comparator.comparing((Comment c) -> c.created).thenComparingInt(c -> c.id).reversed();

    private List<CommentReply> repliesOf(int commentId) {
        List<CommentReply> out = new ArrayList<>();
        for (CommentReply x : store.replies) {
            if (x.commentId == commentId) {
                out.add(x);
            }
        }
        out.sort(Comparator.comparingInt(x -> x.id));
        return out;
    }

    /** Sets the comment's user, nick and first three replies for sending. */
    private Comment fillComment(Comment c) {
        c.user = store.author(c.userId);
        if (c.user != null) {
            c.nick = c.user.nick;
        }
        List<CommentReply> all = repliesOf(c.id);
        c.replyList = new ArrayList<>(all.subList(0, Math.min(3, all.size())));
        c.replyList.forEach(this::fillReply);
        return c;
    }

    private CommentReply fillReply(CommentReply x) {
        x.user = store.author(x.userId);
        x.replyUser = store.author(x.replyUserId);
        return x;
    }

    /** Comments of an app (app) or of any content (content_id, content_type), newest first. */
    private Object comments(Request r) {
        int app = r.intParam("app", 0);
        int id = r.intParam("content_id", 0);
        int type = r.intParam("content_type", 0);
        List<Comment> out = new ArrayList<>();
        for (Comment c : store.comments) {
            if (app > 0 ? c.appId == app : c.contentType == type && c.contentId == id) {
                out.add(fillComment(c));
            }
        }
        out.sort(NEWEST);
        return page(out, r);
    }

    /** Keeps an uploaded image for media/img/; null when the bytes are no image. */
    private CommentImage upload(Part p) {
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(p.data));
        } catch (IOException e) {
            img = null;
        }
        if (img == null) {
            return null;
        }
        String name = "upload_" + (store.uploads.size() + 1) + (p.type.equals("image/png") ? ".png" : ".jpg");
        store.uploads.put(name, p.data);
        CommentImage i = new CommentImage();
        i.thumbUrl = store.abs("media/img/" + name);
        i.originUrl = i.thumbUrl;
        i.picWidth = img.getWidth();
        i.picHeight = img.getHeight();
        return i;
    }

    /**
     * A JSON Comment {content, content_type, content_id, rate} gives the new id; a multipart body
     * (app_id, content, star, phone_model, files pics[]) gives the new Comment.
     */
    private Object createComment(Request r, User u) {
        Comment c = new Comment();
        if (r.json) {
            Comment in = r.json(Comment.class);
            if (in == null) {
                return fail("参数错误");
            }
            c.contentType = in.contentType;
            c.contentId = in.contentId;
            c.appId = in.contentType == 0 ? in.contentId : 0;
            c.content = in.content;
            c.rate = in.rate;
            c.phoneModel = in.phoneModel;
        } else {
            c.appId = r.intParam("app_id", 0);
            c.contentId = c.appId;
            c.content = r.text("content");
            c.rate = r.floatParam("star", 0);
            c.phoneModel = r.param("phone_model");
        }
        App app = store.app(c.appId);
        if (c.contentType == 0 && app == null) {
            return fail("应用不存在");
        }
        if (c.content == null || c.content.trim().isEmpty()) {
            return fail("评论内容不能为空");
        }
        if (c.rate < 0 || c.rate > 5) {
            return fail("评分应在0到5之间");
        }
        for (Part p : r.files) {
            CommentImage i = upload(p);
            if (i == null) {
                return fail("图片格式不支持");
            }
            c.images.add(i);
        }
        c.id = Store.nextId(store.comments, x -> x.id);
        c.userId = u.id;
        c.created = new Date();
        store.comments.add(c);
        if (app != null) {
            switch (Math.round(c.rate)) {
                case 1: app.star1++; break;
                case 2: app.star2++; break;
                case 3: app.star3++; break;
                case 4: app.star4++; break;
                case 5: app.star5++; break;
                default: break;
            }
            store.recount(app);
        }
        return r.json ? ok(c.id) : ok(fillComment(c));
    }

    /** Replies of a comment, oldest first; start_id keeps only those after it. */
    private Object replies(Request r) {
        int start = r.intParam("start_id", 0);
        List<CommentReply> out = new ArrayList<>();
        for (CommentReply x : repliesOf(r.intParam("comment", -1))) {
            if (x.id > start) {
                out.add(fillReply(x));
            }
        }
        return page(out, r);
    }

    private Object createReply(Request r, User u) {
        Comment c = store.comment(r.intParam("comment_id", -1));
        if (c == null) {
            return fail("评论不存在");
        }
        if (r.text("content").isEmpty()) {
            return fail("回复内容不能为空");
        }
        int to = r.intParam("reply_user_id", 0);
        if (to > 0 && store.user(to) == null) {
            return fail("回复的用户不存在");
        }
        CommentReply x = new CommentReply();
        x.id = Store.nextId(store.replies, y -> y.id);
        x.commentId = c.id;
        x.userId = u.id;
        x.replyUserId = Math.max(0, to);
        x.content = r.text("content");
        x.phoneModel = r.param("phone_model");
        x.created = new Date();
        store.replies.add(x);
        c.replyCount++;
        return ok(fillReply(x));
    }

    private Object dig(Request r, User u) {
        Comment c = store.comment(r.intParam("comment_id", -1));
        if (c == null) {
            return fail("评论不存在");
        }
        if (c.diggers.contains(u.id)) {
            return fail("您已经赞过了");
        }
        c.diggers.add(u.id);
        c.likes++;
        return ok(null);
    }

    // ---- the user's things

    private Object fav(Request r, User u) {
        App a = store.app(r.intParam("app_id", -1));
        if (a == null) {
            return fail("应用不存在");
        }
        u.favs.remove(Integer.valueOf(a.id));
        u.favs.add(0, a.id);
        return ok(null);
    }

    private Object disfav(Request r, User u) {
        u.favs.remove(Integer.valueOf(r.intParam("app_id", -1)));
        return ok(null);
    }

    /** Favourite apps, the newest favourite first. */
    private Object favs(Request r, User u) {
        List<App> out = new ArrayList<>();
        for (int id : u.favs) {
            if (store.app(id) != null) {
                out.add(store.app(id));
            }
        }
        return slice(out, r);
    }

    private Object myComments(Request r, User u) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : store.comments) {
            if (c.userId == u.id) {
                out.add(fillComment(c));
            }
        }
        out.sort(NEWEST);
        return page(out, r);
    }

    /** field gender ("0" secret, "1" male, "2" female), sign or nick, set to value. */
    private Object changeInfo(Request r, User u) {
        String value = r.text("value");
        switch (r.text("field")) {
            case "gender":
                if (!value.matches("[0-2]")) {
                    return fail("性别参数错误");
                }
                u.gender = Integer.parseInt(value);
                u.genderDesc = GENDERS[u.gender];
                return ok(null);
            case "sign":
                u.sign = value;
                return ok(null);
            case "nick":
                u.nick = value;
                return ok(null);
            default:
                return fail("不支持修改该项");
        }
    }

    private Object uploadAvatar(Request r, User u) {
        for (Part p : r.files) {
            if (p.name.equals("avatar")) {
                CommentImage img = upload(p);
                if (img == null) {
                    return fail("图片格式不支持");
                }
                store.setAvatar(u, img.originUrl);
                return ok(u);
            }
        }
        return fail("请选择头像");
    }

    private Object feedback(Request r) {
        if (r.text("content").isEmpty()) {
            return fail("反馈内容不能为空");
        }
        Feedback f = new Feedback();
        f.id = Store.nextId(store.feedbacks, x -> x.id);
        f.userId = r.intParam("uid", 0);
        f.content = r.text("content");
        f.created = new Date();
        store.feedbacks.add(f);
        return ok(true);
    }
}
