/*
 * Fills the client section of an offer query through eighteen setters mapped to field numbers 1 to
 * 18; the Java type of each argument decides how FieldMessage encodes it.
 */
package com.taltevel.ads.internal.network.protocol;

/**
 * The client part of an offer query.
 */
public final class ClientInfoMessage extends FieldMessage {
    public void setVersionCode(String value) {
        set(1, value);
    }

    /**
     * Booleans are kept boxed and written with writeBool, so an explicit false still goes out as
     * its own field.
     */
    public void setDebug(boolean value) {
        set(2, value);
    }

    public void setVersionName(String value) {
        set(3, value);
    }

    public void setPackageName(String value) {
        set(4, value);
    }

    public void setSdkVersion(String value) {
        set(5, value);
    }

    public void setAppName(String value) {
        set(6, value);
    }

    /**
     * Stored as an Integer and so written as an int32 varint, unlike the version code, which this
     * message takes as a string.
     */
    public void setApiLevel(int value) {
        set(7, value);
    }

    public void setLanguage(String value) {
        set(8, value);
    }

    public void setRooted(boolean value) {
        set(9, value);
    }

    public void setEmulator(boolean value) {
        set(10, value);
    }

    public void setVpnEnabled(boolean value) {
        set(11, value);
    }

    public void setProxyEnabled(boolean value) {
        set(12, value);
    }

    public void setDeviceId(String value) {
        set(13, value);
    }

    public void setUserId(String value) {
        set(14, value);
    }

    public void setChannel(String value) {
        set(15, value);
    }

    public void setSubChannel(String value) {
        set(16, value);
    }

    public void setCampaign(String value) {
        set(17, value);
    }

    public void setExtra(String value) {
        set(18, value);
    }
}
