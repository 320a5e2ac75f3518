/*
 * Builds the backend's Retrofit service once and hands it out. getInstance creates the single
 * client on its first call, and init must run before getService returns anything but null.
 */
package com.hf.csyxzs.api;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hf.csyxzs.bean.User;
import com.hf.csyxzs.provider.DataProvider;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Holds the one RestAdapter of the market backend. Once a user is signed in, every request
 * carries the user's token.
 */
public class ApiClient {

    /**
     * The backend's base URL, ending with "/"; the system property "server.url" sets it.
     */
    public static String SERVER_URL = System.getProperty("server.url", "http://127.0.0.1:8000/");

    /**
     * Created lazily on the first getInstance call.
     */
    private static ApiClient instance;

    private ApiService service;

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private ApiClient() {
    }

    public void init(Context context) {
        // Maps camelCase fields to snake_case JSON keys, so picUrl is read from pic_url, and
        // parses dates written as year-month-day then hour:minute:second.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        // Replaces any earlier service, so calling init again rebuilds it against the current
        // SERVER_URL.
        service = new RestAdapter.Builder()
                .setEndpoint(SERVER_URL)
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(request -> {
                    // Runs for every request and reads the user at that moment, so signing in or
                    // out changes the header without rebuilding the service.
                    User user = DataProvider.getInstance().getUser();
                    if (user != null && user.getToken() != null) {
                        // Sent as "Token " followed by the token; with no user or a null token the
                        // request carries no Authorization header.
                        request.addHeader("Authorization", "Token " + user.getToken());
                    }
                })
                .build()
                .create(ApiService.class);
    }

    public ApiService getService() {
        return service;
    }
}
