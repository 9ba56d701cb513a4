/*
 * Assembles an offer query from the client, device and app sections as nested messages, plus a
 * referrer and an ad count; the two add methods append to repeated fields kept in call order.
 */
package com.taltevel.ads.internal.network.protocol;

/**
 * An offer query.
 */
public final class QueryOfferMessage extends FieldMessage {
    public void setClientInfo(ClientInfoMessage value) {
        set(1, value);
    }

    public void setDevice(DeviceMessage value) {
        set(2, value);
    }

    public void setApp(AppMessage value) {
        set(3, value);
    }

    public void setReferrer(String value) {
        set(4, value);
    }

    public void addAdPkgName(String value) {
        add(5, value);
    }

    public void addAdPkgLabel(String value) {
        add(6, value);
    }

    public void setAdCount(int value) {
        set(7, value);
    }
}
