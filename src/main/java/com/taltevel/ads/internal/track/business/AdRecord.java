/*
 * Collects one tracking event as string key-values plus three public fields and flattens them into
 * one map; subclasses change only the category, and the static helpers fill standard error and
 * expiry records.
 */
package com.taltevel.ads.internal.track.business;

import com.taltevel.ads.formats.VNativeAd;

import java.util.HashMap;

/**
 * One tracking record. Event types: 1 network fill, 2 network error, 3 page result, 4 expired
 * ad, 9 page failure.
 */
public class AdRecord {
    public String eventType;
    public String pageId;
    public String policyId;
    private final HashMap<String, String> values = new HashMap<>();

    public void setTimeCost(String timeCost) {
        put("timeCost", timeCost);
    }

    public void setErrMsg(String errMsg) {
        put("errMsg", errMsg);
    }

    public void put(String key, Object value) {
        values.put(key, String.valueOf(value));
    }

    public String getCategory() {
        return "ad";
    }

    public HashMap<String, String> toHashMap() {
        // The three fields are written over the copy last, so they win over same-named keys put
        // earlier, and may be null since HashMap allows it.
        HashMap<String, String> map = new HashMap<>(values);
        map.put("eventType", eventType);
        map.put("pageId", pageId);
        map.put("policyId", policyId);
        return map;
    }

    @Override
    public String toString() {
        return toHashMap().toString();
    }

    static <T extends AdRecord> T error(T record, int pageId, int source, String placementId, int errorCode, long costMs) {
        // Example: error(r, 3, 1, "p1", 404, 120) yields eventType 2, pageId 3, source 1,
        // placementId p1, errCode 404 and timeCost 120, all as strings.
        record.eventType = "2";
        record.pageId = String.valueOf(pageId);
        record.put("source", source);
        record.put("placementId", placementId);
        record.put("errCode", errorCode);
        record.setTimeCost(String.valueOf(costMs));
        return record;
    }

    static <T extends AdRecord> T expired(T record, VNativeAd ad) {
        record.eventType = "4";
        record.pageId = String.valueOf(ad.getPageId());
        record.put("source", ad.getAdSource());
        record.put("placementId", ad.getPlacementId());
        return record;
    }
}
