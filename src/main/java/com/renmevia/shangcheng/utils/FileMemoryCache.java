/*
 * Holds text contents in one lazily created, process-wide LruCache keyed by string. sizeOf counts
 * characters, so once the values total more than 1,048,576 characters the least recently used
 * entries are evicted.
 */
package com.renmevia.shangcheng.utils;

import android.util.LruCache;

/**
 * Keeps fetched data files in memory, by URL or name.
 */
public class FileMemoryCache {
    private static FileMemoryCache instance;
    // 以字符数计的容量
    private final LruCache<String, String> mMemoryCache = new LruCache<String, String>(1024 * 1024) {
        @Override
        protected int sizeOf(String key, String value) {
            return value.length();
        }
    };

    public static synchronized FileMemoryCache getInstance() {
        if (instance == null) {
            instance = new FileMemoryCache();
        }
        return instance;
    }

    public String getFromMemoryCache(String key) {
        // Returns null when the key was never added or has since been evicted.
        return mMemoryCache.get(key);
    }

    public void addToMemoryCache(String key, String value) {
        mMemoryCache.put(key, value);
    }
}
