/*
 * Holds a shared static key and map, and turns strings into absolute hash codes.
 */
package com.galmeren.eas.util;

import java.util.concurrent.ConcurrentHashMap;

public final class HashUtil {
    public static String key = "";
    public static ConcurrentHashMap map;

    static {
        map = new ConcurrentHashMap();
    }

    public static int keyHash() {
        return Math.abs(key.hashCode());
    }

    public synchronized static int hashOf(String k) {
        // A null input gives -1 rather than throwing.
        if (k == null) {
            return -1;
        }
        return Math.abs(k.hashCode());
    }
}
