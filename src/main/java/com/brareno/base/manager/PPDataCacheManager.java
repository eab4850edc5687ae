/*
 * Process-wide string store backed by one static ConcurrentHashMap, so every caller sees the same
 * entries and values last only as long as the process.
 */
package com.brareno.base.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-process key/value cache shared by the SDK's modules.
 */
public class PPDataCacheManager {
    private static final Map<String, String> sCache = new ConcurrentHashMap<>();

    public static String getString(String key, String defaultValue) {
        String value = sCache.get(key);
        return value == null ? defaultValue : value;
    }

    public static void putString(String key, String value) {
        // ConcurrentHashMap rejects null keys and values, so a null value throws rather than
        // clearing the entry; use remove for that.
        sCache.put(key, value);
    }

    public static void remove(String key) {
        sCache.remove(key);
    }
}
