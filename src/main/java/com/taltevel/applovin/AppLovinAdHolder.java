/*
 * Pairs a loaded interstitial ad with the listener chain that relays its close.
 */
package com.taltevel.applovin;

import com.applovin.sdk.AppLovinAd;

public final class AppLovinAdHolder {
    public AppLovinAd ad;
    public AppLovinAdListenerChain listener;
}
