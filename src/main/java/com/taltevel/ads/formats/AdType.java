/*
 * Two kinds of ad content; AfNativeAdapter tags its offers AppInstall.
 */
package com.taltevel.ads.formats;

public enum AdType {
    Content, AppInstall
}
