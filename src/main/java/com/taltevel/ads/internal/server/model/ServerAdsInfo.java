/*
 * Holds the server's offer list, returned as is and null until filled.
 */
package com.taltevel.ads.internal.server.model;

import java.util.List;

/**
 * The offer server's answer.
 */
public final class ServerAdsInfo {
    private List<OfferInfo> offers;

    public List<OfferInfo> getOffers() {
        return offers;
    }
}
