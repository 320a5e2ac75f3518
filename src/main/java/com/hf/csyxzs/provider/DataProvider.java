/*
 * Keeps the signed-in user in memory and in a private SharedPreferences file as Gson JSON,
 * restores it in init(Context), and posts LoginEvent on the default EventBus on sign-in and
 * sign-out. Config and keywords live only in memory; they start as null and an empty list. init
 * must run before login or logout, which write through sp.
 */
package com.hf.csyxzs.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.hf.csyxzs.bean.AppConfig;
import com.hf.csyxzs.bean.AppSearchKeyword;
import com.hf.csyxzs.bean.User;
import com.hf.csyxzs.event.LoginEvent;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The signed-in user (kept across restarts), the market config and the hot keywords of this run.
 */
public class DataProvider {

    private static final String KEY_USER = "user";

    private static DataProvider instance;

    private SharedPreferences sp;
    private final Gson gson = new Gson();
    private User user;
    private AppConfig config;
    private List<AppSearchKeyword> keywords = new ArrayList<>();

    public static DataProvider getInstance() {
        if (instance == null) {
            instance = new DataProvider();
        }
        return instance;
    }

    private DataProvider() {
    }

    public void init(Context context) {
        sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // With no stored user the string is null and Gson returns null for it, so isLogin() starts
        // false.
        user = gson.fromJson(sp.getString(KEY_USER, null), User.class);
    }

    public boolean isLogin() {
        return user != null;
    }

    public User getUser() {
        return user;
    }

    public int getUserId() {
        // 0 stands for no signed-in user.
        return user == null ? 0 : user.getId();
    }

    public void login(User user) {
        login(user, true);
    }

    /**
     * Keeps the user; postEvent false is for a change of the same user's profile.
     */
    public void login(User user, boolean postEvent) {
        // The field is set before the write, so readers see the new user at once while apply()
        // saves in the background.
        this.user = user;
        sp.edit().putString(KEY_USER, gson.toJson(user)).apply();
        if (postEvent) {
            // Posted after the user is stored, so subscribers that read isLogin() or getUser() see
            // the new state.
            EventBus.getDefault().post(new LoginEvent());
        }
    }

    public void logout() {
        user = null;
        sp.edit().remove(KEY_USER).apply();
        // Posted after clearing, so subscribers see isLogin() false.
        EventBus.getDefault().post(new LoginEvent());
    }

    public AppConfig getConfig() {
        return config;
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

    public List<AppSearchKeyword> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<AppSearchKeyword> keywords) {
        // Stores the given list as is; a null is kept too, and getKeywords then returns null.
        this.keywords = keywords;
    }
}
