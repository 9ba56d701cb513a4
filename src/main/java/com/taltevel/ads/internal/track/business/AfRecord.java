/*
 * Ad records filed under the category "af": both builders create a fresh instance and hand it to
 * AdRecord's shared error or expiry filler, which sets the rest.
 */
package com.taltevel.ads.internal.track.business;

import com.taltevel.ads.formats.VNativeAd;

public final class AfRecord extends AdRecord {

    public static AfRecord buildAdErrorAfRecord(int pageId, int source, String placementId, int errorCode, long costMs) {
        return error(new AfRecord(), pageId, source, placementId, errorCode, costMs);
    }

    public static AfRecord buildAdExpiredAfRecord(VNativeAd ad) {
        return expired(new AfRecord(), ad);
    }

    @Override
    public String getCategory() {
        return "af";
    }
}
