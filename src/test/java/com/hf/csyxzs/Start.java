package com.hf.csyxzs;

import static org.robolectric.Shadows.shadowOf;

import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.WelcomeResponse;

import org.junit.Test;

/**
 * The README's start: the stand-in server runs, Robolectric creates MyApplication from the
 * manifest, and what the app started with is printed.
 */
public class Start extends ServerTest {

    @Test
    public void start() {
        System.out.println("server: " + ApiClient.SERVER_URL);
        System.out.println("application: " + application.getClass().getName());
        System.out.println("started service: " + shadowOf(application).getNextStartedService().getComponent().getClassName());
        WelcomeResponse welcome = ApiClient.getInstance().getService().getWelcomeData().toBlocking().first();
        System.out.println("server config: version " + welcome.getConfig().getVersionCode()
                + ", " + welcome.getKeywords().size() + " hot keywords");
    }
}
