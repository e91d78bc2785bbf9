// Stand-in for OkGo 3.x's CacheManager: the last good response body per cache key, in memory and in SharedPreferences.
package com.lzy.okgo.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.lzy.okgo.OkGo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    private final Map<String, String> memory = new ConcurrentHashMap<>();
    private Context owner;

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** The memory copy belongs to one application: a new one (another init) starts from its own storage. */
    private synchronized SharedPreferences prefs() {
        Context context = OkGo.getInstance().getContext();
        if (context != owner) {
            memory.clear();
            owner = context;
        }
        return context == null ? null : context.getSharedPreferences("okgo_cache", Context.MODE_PRIVATE);
    }

    /** The stored body for the key, or null. */
    public String get(String key) {
        SharedPreferences prefs = prefs();
        String body = memory.get(key);
        if (body == null) {
            body = prefs == null ? null : prefs.getString(key, null);
            if (body != null) {
                memory.put(key, body);
            }
        }
        return body;
    }

    public void replace(String key, String body) {
        SharedPreferences prefs = prefs();
        memory.put(key, body);
        if (prefs != null) {
            prefs.edit().putString(key, body).apply();
        }
    }
}
