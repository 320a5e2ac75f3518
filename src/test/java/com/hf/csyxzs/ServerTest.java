package com.hf.csyxzs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.provider.NetworkStateProvider;
import com.hf.csyxzs.server.Store;
import com.hf.csyxzs.server.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Base of the tests that run the app against the stand-in server: the app's base URL points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    /**
     * The server is static, so one server serves every test in the JVM. It is started lazily on a
     * free port, which is what 0 asks for.
     */
    protected static StubServer server;
    protected MyApplication application;

    @Before
    public void pointAppAtServer() {
        if (server == null) {
            server = StubServer.start(0);
        }
        // This is set again on every test, because a test may have restarted the server.
        ApiClient.SERVER_URL = server.url();
        application = (MyApplication) RuntimeEnvironment.getApplication();
        ApiClient.getInstance().init(application);
        // A connected Wi-Fi network is faked. The broadcast reaches the app's
        // NetworkStateProvider, and the wait holds setup until it has seen it.
        shadowOf(application.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> NetworkStateProvider.getInstance().isWifi());
    }

    /**
     * Starts and shows the activity that the intent, as the app built it, names.
     */
    @SuppressWarnings("unchecked")
    protected static Activity open(Intent intent) {
        try {
            // setup() creates, starts and resumes the activity and makes it visible.
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            // A class the intent names but the classpath lacks fails the test instead of being
            // declared.
            throw new AssertionError(e);
        }
    }

    /**
     * The server's app as the app's bean, as the API would hand it over.
     */
    protected static App serverApp(int id) {
        // The JSON round trip turns the store's record into the app's App bean.
        return Store.GSON.fromJson(Store.GSON.toJson(server.store().app(id)), App.class);
    }

    /**
     * Runs the main looper, its clock in step, until the condition holds, for at most 10 s.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s of wall-clock time. Each round advances the looper clock by 20 ms
        // and sleeps 20 ms, so that network threads can post their answers.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The condition is checked once more, so a condition that holds exactly at the deadline
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
