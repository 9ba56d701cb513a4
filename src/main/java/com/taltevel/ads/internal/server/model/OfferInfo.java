/*
 * Carries one offer as read from the server: texts and image links for display, app ids, timing
 * values and two lists of click links. Every field is private with a getter and no setter, and
 * each starts at its Java default, null or zero, until filled.
 */
package com.taltevel.ads.internal.server.model;

import java.util.List;

/**
 * One offer from the server; the "Ps" links are used when the app is already installed.
 */
public final class OfferInfo {
    private String pkgName;
    private String title;
    private String reason_title;
    private String appShortDesc;
    private String iconUrl;
    private String banner;
    private String ctaBtn;
    private String appId;
    private String appIdPs;
    private long twoUrlSpan;
    private long psCid;
    private long offerConnectTimeout;
    private long offerReadTimeout;
    /**
     * The only timeout held as an int; the connect and read timeouts are longs.
     */
    private int offerResolveTimeout;
    /**
     * The getter hands back this same list object, so changes made through it alter the offer
     * itself, and it stays null when never filled.
     */
    private List<UrlInfo> clickUrls;
    private List<UrlInfo> clickUrlsPs;

    public String getPkgName() {
        return pkgName;
    }

    public String getTitle() {
        return title;
    }

    public String getReason_title() {
        return reason_title;
    }

    public String getAppShortDesc() {
        return appShortDesc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBanner() {
        return banner;
    }

    public String getCtaBtn() {
        return ctaBtn;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppIdPs() {
        return appIdPs;
    }

    public long getTwoUrlSpan() {
        return twoUrlSpan;
    }

    public long getPsCid() {
        return psCid;
    }

    public long getOfferConnectTimeout() {
        return offerConnectTimeout;
    }

    public long getOfferReadTimeout() {
        return offerReadTimeout;
    }

    public int getOfferResolveTimeout() {
        return offerResolveTimeout;
    }

    public List<UrlInfo> getClickUrls() {
        return clickUrls;
    }

    public List<UrlInfo> getClickUrlsPs() {
        return clickUrlsPs;
    }
}
