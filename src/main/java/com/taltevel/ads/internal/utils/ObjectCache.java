/*
 * Keeps a single process-wide map from string keys to objects, so one component can put an object
 * and another fetch it by the same key; each access locks the one instance, and entries stay until
 * removed.
 */
package com.taltevel.ads.internal.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects to activities that cannot take them in an intent.
 */
public final class ObjectCache {
    private static final ObjectCache instance = new ObjectCache();
    private final Map<String, Object> objects = new HashMap<>();

    public static ObjectCache getInstance() {
        return instance;
    }

    public synchronized void put(String key, Object value) {
        objects.put(key, value);
    }

    public synchronized Object get(String key) {
        return objects.get(key);
    }

    public synchronized void remove(String key) {
        objects.remove(key);
    }
}
