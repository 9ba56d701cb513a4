/*
 * Ad records filed under the category "am": both builders create a fresh instance and hand it to
 * AdRecord's shared error or expiry filler, which sets the rest.
 */
package com.taltevel.ads.internal.track.business;

import com.taltevel.ads.formats.VNativeAd;

public final class AmRecord extends AdRecord {

    public static AmRecord buildAdErrorAmRecord(int pageId, int source, String placementId, int errorCode, long costMs) {
        return error(new AmRecord(), pageId, source, placementId, errorCode, costMs);
    }

    public static AmRecord buildAdExpiredAmRecord(VNativeAd ad) {
        return expired(new AmRecord(), ad);
    }

    @Override
    public String getCategory() {
        return "am";
    }
}
