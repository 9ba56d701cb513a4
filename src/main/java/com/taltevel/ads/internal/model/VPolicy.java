package com.taltevel.ads.internal.model;

import java.util.List;
import java.util.Map;

/**
 * Limits shared by all pages, read from the SDK settings.
 */
public final class VPolicy {
    private List<Integer> adsIntervalPageIds;
    private int adsInterval;
    private int adsMaxShowDaily;
    private Map<String, Integer> cacheTTL;

    public List<Integer> getAdsIntervalPageIds() {
        return adsIntervalPageIds;
    }

    /** Minutes between shows of two different interval pages. */
    public int getAdsInterval() {
        return adsInterval;
    }

    public int getAdsMaxShowDaily() {
        return adsMaxShowDaily;
    }

    /** Milliseconds a loaded ad of the network stays usable; 0 when not set. */
    public int getCacheTTL(int adSource) {
        Integer ttl = cacheTTL != null ? cacheTTL.get(String.valueOf(adSource)) : null;
        return ttl != null ? ttl : 0;
    }
}
