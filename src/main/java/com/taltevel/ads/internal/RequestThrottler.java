package com.taltevel.ads.internal;

import java.util.HashSet;
import java.util.Set;

/**
 * Marks pages with a load in flight: a second request for such a page is throttled.
 */
public final class RequestThrottler {
    private static final Set<Integer> loading = new HashSet<>();

    /** Returns whether a load of the page is already running; otherwise marks one as running. */
    public static synchronized boolean isThrottled(int pageId) {
        return !loading.add(pageId);
    }

    public static synchronized void release(int pageId) {
        loading.remove(pageId);
    }
}
