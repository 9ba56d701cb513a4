/*
 * One offer link entry: click and impression URLs plus a pre-click flag, read-only through
 * getters.
 */
package com.taltevel.ads.internal.server.model;

public final class UrlInfo {
    private boolean preClickable;
    private String clickUrl;
    private String impressionUrl;

    public boolean isPreClickable() {
        return preClickable;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }
}
