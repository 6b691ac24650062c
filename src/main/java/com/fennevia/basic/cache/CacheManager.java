/*
 * Keeps strings and JSON-encoded objects in one private SharedPreferences file. One process-wide
 * instance is built by init and then reached through getInstance. Objects pass through Gson with
 * the Type the caller gives, so the same Type must be given again when reading. Writes use apply,
 * so they return before the data reaches disk.
 */
package com.fennevia.basic.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * A small persistent key-value cache: strings, and objects kept as JSON of a given type.
 */
public class CacheManager {

    /**
     * Stays null until init runs, and getInstance hands it back as it is, so init must be called
     * first.
     */
    private static CacheManager instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private CacheManager(Context context) {
        // Uses the application context, so the instance does not hold on to the context the caller
        // passed.
        prefs = context.getApplicationContext().getSharedPreferences("cache_manager", Context.MODE_PRIVATE);
    }

    /**
     * The synchronized null check keeps the first instance when init is called again or from
     * several threads at once.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
    }

    public static CacheManager getInstance() {
        return instance;
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putObject(String key, Object value, Type type) {
        // A null value is written as a null string, so a later getObject returns null for this
        // key.
        putString(key, value == null ? null : gson.toJson(value, type));
    }

    public Object getObject(String key, Type type) {
        String json = getString(key);
        return json == null ? null : gson.fromJson(json, type);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
