/*
 * Fills the device section of an offer query through thirty-three setters on field numbers 1 to
 * 33; the argument type picks the encoding, so ints go out as int32, longs as int64, floats as
 * 32-bit values and byte arrays as raw length-delimited bytes.
 */
package com.taltevel.ads.internal.network.protocol;

/**
 * The device part of an offer query.
 */
public final class DeviceMessage extends FieldMessage {
    /**
     * The numbering differs from AppMessage: here activate-days is field 1 and activate-inter
     * field 2, while AppMessage has them the other way round.
     */
    public void setOfferActivateDays(int value) {
        set(1, value);
    }

    public void setOfferActivateInter(int value) {
        set(2, value);
    }

    public void setPublisherId(String value) {
        set(3, value);
    }

    public void setModel(String value) {
        set(4, value);
    }

    public void setBrand(String value) {
        set(5, value);
    }

    public void setManufacturer(String value) {
        set(6, value);
    }

    public void setSdkVersion(String value) {
        set(7, value);
    }

    /**
     * The array is stored by reference and read only when the message is written, so changing it
     * afterwards changes what is sent.
     */
    public void setIdBytes(byte[] value) {
        set(8, value);
    }

    public void setOsVersion(String value) {
        set(9, value);
    }

    public void setAppVersion(String value) {
        set(10, value);
    }

    public void setScreenDensity(float value) {
        set(11, value);
    }

    public void setNetworkType(String value) {
        set(12, value);
    }

    public void setCarrier(String value) {
        set(13, value);
    }

    public void setCountry(String value) {
        set(14, value);
    }

    public void setLanguage(String value) {
        set(15, value);
    }

    public void setTimeZone(String value) {
        set(16, value);
    }

    public void setMcc(String value) {
        set(17, value);
    }

    public void setMnc(String value) {
        set(18, value);
    }

    public void setUserAgent(String value) {
        set(19, value);
    }

    public void setIpAddress(String value) {
        set(20, value);
    }

    public void setOsName(String value) {
        set(21, value);
    }

    public void setDeviceType(String value) {
        set(22, value);
    }

    public void setResolution(String value) {
        set(23, value);
    }

    /**
     * Takes a long, so the level is written as int64, while ClientInfoMessage sends its API level
     * as int32.
     */
    public void setApiLevel(long value) {
        set(24, value);
    }

    public void setLocale(String value) {
        set(25, value);
    }

    /**
     * Screen width and height are int32 fields here, while the raw screen sizes are int64.
     */
    public void setScreenWidth(int value) {
        set(26, value);
    }

    public void setScreenHeight(int value) {
        set(27, value);
    }

    public void setPackageName(String value) {
        set(28, value);
    }

    public void setInstallTime(long value) {
        set(29, value);
    }

    public void setRawScreenHeight(long value) {
        set(30, value);
    }

    public void setRawScreenWidth(long value) {
        set(31, value);
    }

    public void setMaker(String value) {
        set(32, value);
    }

    public void setLimitAdTracking(boolean value) {
        set(33, value);
    }
}
