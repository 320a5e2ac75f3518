// Stand-in of the app's backend: an HTTP server on loopback that answers the app's API.
package com.hf.csyxzs.server;

import com.hf.csyxzs.server.Store.Ad;
import com.hf.csyxzs.server.Store.App;
import com.hf.csyxzs.server.Store.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    static class Credentials {
        int client;
        String phone;
        String password;
    }

    interface Handler {
        Object handle(Request r);
    }

    /** One incoming call: its query and form parameters, body and signed-in user. */
    static class Request {
        final Map<String, String> params = new HashMap<>();
        final String body;
        final boolean json;
        final String token;
        final Store store;

        Request(HttpExchange ex, Store store) throws IOException {
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            json = type != null && type.startsWith("application/json");
            parse(ex.getRequestURI().getRawQuery());
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.startsWith("Token ") ? auth.substring(6).trim() : null;
            this.store = store;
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
        routes.put("GET /user/relogin/", this::relogin);
        routes.put("POST /account/register/", this::register);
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
            byte[] out;
            synchronized (store) {
                Object o = h.handle(req);
                if (o instanceof Reply) {
                    status = ((Reply) o).status;
                    o = ((Reply) o).body;
                }
                out = json(o);
            }
            send(ex, status, "application/json; charset=utf-8", out);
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

    private Object relogin(Request r) {
        User u = r.user();
        if (u == null) {
            return new Reply(401, fail("请先登录"));
        }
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
}
