/*
 * Process-wide cache backed by a private SharedPreferences file named "cache". Strings and ints
 * are stored directly, objects go in as Gson JSON, and lists come back by parsing a JSON array one
 * element at a time. init(Context) must run before any get or put, because sp stays null until
 * then.
 */
package com.hf.csyxzs.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A small persistent key/value cache; objects are kept as JSON.
 */
public class CacheProvider {

    private static CacheProvider instance;

    private SharedPreferences sp;
    private final Gson gson = new Gson();

    public static CacheProvider getInstance() {
        if (instance == null) {
            instance = new CacheProvider();
        }
        return instance;
    }

    private CacheProvider() {
    }

    public void init(Context context) {
        sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public String get(String key) {
        // Null when the key is absent; a key stored as an int makes getString throw
        // ClassCastException.
        return sp.getString(key, null);
    }

    public void put(String key, String value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a get
        // right after sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        // A missing key reads as 0, so a stored 0 cannot be told apart from nothing stored.
        return sp.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void putJson(String key, Object value) {
        put(key, gson.toJson(value));
    }

    /**
     * Null when nothing is kept under the key.
     */
    public <T> List<T> getListObject(String key, Class<T> clazz) {
        String json = get(key);
        if (json == null) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        // Each element is converted with the given class, which keeps the element type a generic
        // List<T> would lose; a stored value that is not a JSON array throws.
        for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
            list.add(gson.fromJson(e, clazz));
        }
        return list;
    }
}
