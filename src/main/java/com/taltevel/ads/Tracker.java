package com.taltevel.ads;

import java.util.Map;

/**
 * The host's event sink for the SDK's records.
 */
public interface Tracker {
    void track(String category, Map<String, String> params);
}
