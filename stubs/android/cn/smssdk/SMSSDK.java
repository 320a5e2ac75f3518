// Stand-in for SMSSDK: no SMS is sent; a 4-digit code is generated per phone, readable through lastCode(phone).
package cn.smssdk;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Results go to every registered EventHandler, one after another on a single background thread
 * (like the real service, callers switch to the main thread themselves). Success comes with
 * RESULT_COMPLETE; a failure comes with RESULT_ERROR and a Throwable whose message is JSON
 * {"status":..,"detail":".."}. Getting a code fails for a phone that is not 11 digits starting
 * with 1 (country "86"; 5-20 digits elsewhere). A code stays valid until it is submitted
 * successfully or a new one is requested for the same phone.
 */
public class SMSSDK {

    public static final int RESULT_ERROR = 0;
    public static final int RESULT_COMPLETE = -1;

    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    /** Last code generated for each phone (kept after use, for lastCode). */
    private static final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    /** Codes not yet used, by phone. */
    private static final Map<String, String> pendingCodes = new ConcurrentHashMap<>();
    private static final Random random = new Random();
    private static final ExecutorService eventThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SMSSDK-events");
        t.setDaemon(true);
        return t;
    });

    /** Starts a fresh session, as in a new process: handlers and codes of earlier sessions are forgotten. */
    public static void initSDK(Context context, String appKey, String appSecret) {
        // appKey and appSecret are ignored in this stub; SMSSDK uses them to identify the app.
        handlers.clear();
        sentCodes.clear();
        pendingCodes.clear();
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone, OnSendMessageHandler listener) {
        eventThread.execute(() -> {
            if (!isValidPhone(country, phone)) {
                deliver(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(603, "请填写正确的手机号码"));
                return;
            }
            if (listener != null && listener.onSendMessage(country, phone)) {
                return;
            }
            String code = String.format("%04d", random.nextInt(10000));
            sentCodes.put(phone, code);
            pendingCodes.put(phone, code);
            deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
        });
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        eventThread.execute(() -> {
            String expected = phone == null ? null : pendingCodes.get(phone);
            if (expected == null || !expected.equals(code)) {
                deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(468, "验证码错误"));
                return;
            }
            pendingCodes.remove(phone);
            HashMap<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        });
    }

    /** Test hook: the last code "sent" to this phone, or null if none was. */
    public static String lastCode(String phone) {
        return phone == null ? null : sentCodes.get(phone);
    }

    private static boolean isValidPhone(String country, String phone) {
        if (phone == null) {
            return false;
        }
        return "86".equals(country) ? phone.matches("1\\d{10}") : phone.matches("\\d{5,20}");
    }

    private static Throwable error(int status, String detail) {
        return new Throwable("{\"status\":" + status + ",\"detail\":\"" + detail + "\"}");
    }

    private static void deliver(int event, int result, Object data) {
        for (EventHandler handler : handlers) {
            try {
                handler.afterEvent(event, result, data);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
