package com.ce.android.base.app.util.cache;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An in-memory cache of the app's loaded data (user details, message lists and their paging) by
 * key. An entry lives for the time to live; when the cache holds its maximum number of entries,
 * adding one drops the least recently used. Signing out empties it ({@link #cleanupCache()}).
 */
public class SimpleCacheManager {

    private final long timeToLiveMillis;
    private final LinkedHashMap<String, CacheEntry> cache;

    private static class CacheEntry {
        final Object value;
        final long createdAt = SystemClock.elapsedRealtime();

        CacheEntry(Object value) {
            this.value = value;
        }
    }

    /**
     * @param timeToLive The seconds an entry lives.
     * @param maxLength  The most entries kept.
     */
    public SimpleCacheManager(int timeToLive, final int maxLength) {
        this.timeToLiveMillis = timeToLive * 1000L;
        this.cache = new LinkedHashMap<String, CacheEntry>(maxLength, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheEntry> eldest) {
                return size() > maxLength;
            }
        };
    }

    /**
     * The live entry of a key; an expired one is removed.
     */
    private CacheEntry entry(String key) {
        CacheEntry entry = cache.get(key);
        if (entry != null && SystemClock.elapsedRealtime() - entry.createdAt > timeToLiveMillis) {
            cache.remove(key);
            return null;
        }
        return entry;
    }

    public synchronized void put(String key, Object value) {
        cache.put(key, new CacheEntry(value));
    }

    /**
     * @return The value kept under the key, or null when there is none (or it expired).
     */
    public synchronized Object get(String key) {
        CacheEntry entry = entry(key);
        return entry != null ? entry.value : null;
    }

    public synchronized void putList(String key, List<?> list) {
        cache.put(key, new CacheEntry(list));
    }

    /**
     * @return The list kept under the key, or null when there is none (or it expired).
     */
    public synchronized List<?> getList(String key) {
        CacheEntry entry = entry(key);
        return entry != null ? (List<?>) entry.value : null;
    }

    public synchronized boolean contains(String key) {
        return entry(key) != null;
    }

    public synchronized void remove(String key) {
        cache.remove(key);
    }

    /**
     * Empties the cache.
     */
    public synchronized void cleanupCache() {
        cache.clear();
    }
}
