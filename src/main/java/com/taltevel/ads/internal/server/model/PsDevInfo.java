/*
 * Groups device identifier strings and the app version name for an offer request; each setter only
 * assigns its field, and because the fields are public they can also be read or set directly,
 * staying null when never set.
 */
package com.taltevel.ads.internal.server.model;

/**
 * Device ids sent with an offer request.
 */
public final class PsDevInfo {
    public String androidAdId;
    public String androidId;
    public String fbAid;
    public String btMac;
    public String mac;
    public String imei;
    public String versionName;

    public void setAndroidAdId(String androidAdId) {
        this.androidAdId = androidAdId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setFbAid(String fbAid) {
        this.fbAid = fbAid;
    }

    public void setBtMac(String btMac) {
        this.btMac = btMac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
