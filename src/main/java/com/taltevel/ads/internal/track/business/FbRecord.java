/*
 * Ad records filed under the category "fb": both builders create a fresh instance and hand it to
 * AdRecord's shared error or expiry filler, which sets the rest.
 */
package com.taltevel.ads.internal.track.business;

import com.taltevel.ads.formats.VNativeAd;

public final class FbRecord extends AdRecord {

    public static FbRecord buildAdErrorFbRecord(int pageId, int source, String placementId, int errorCode, long costMs) {
        return error(new FbRecord(), pageId, source, placementId, errorCode, costMs);
    }

    public static FbRecord buildAdExpiredFbRecord(VNativeAd ad) {
        return expired(new FbRecord(), ad);
    }

    @Override
    public String getCategory() {
        return "fb";
    }
}
