package com.taltevel.ads.internal.track;

import com.taltevel.ads.Tracker;

import java.util.Map;

/**
 * Hands the SDK's records to the host's tracker; without one they are dropped.
 */
public final class TrackManager {
    private static final TrackManager instance = new TrackManager();
    private Tracker tracker;

    public static TrackManager getInstance() {
        return instance;
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    public void track(String category, Map<String, String> params) {
        Tracker current = tracker;
        if (current != null) {
            current.track(category, params);
        }
    }
}
