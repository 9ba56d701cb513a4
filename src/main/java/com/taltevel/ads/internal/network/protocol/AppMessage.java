/*
 * Fills the app section of an offer query: each setter stores its value under a fixed field number
 * in FieldMessage's map, and setting a field again replaces the earlier value.
 */
package com.taltevel.ads.internal.network.protocol;

/**
 * The app part of an offer query.
 */
public final class AppMessage extends FieldMessage {
    public void setOfferActivateInter(int value) {
        set(1, value);
    }

    public void setOfferActivateDays(int value) {
        set(2, value);
    }

    public void setAppVersion(String value) {
        set(3, value);
    }

    public void setPublisherId(String value) {
        set(4, value);
    }

    public void setPackageName(String value) {
        set(5, value);
    }

    public void setSdkVersion(String value) {
        set(6, value);
    }
}
