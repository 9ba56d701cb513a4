/*
 * Carries the preloaded rewarded ad object and the listener chain that relays its close.
 */
package com.taltevel.applovin;

import com.applovin.adview.AppLovinIncentivizedInterstitial;

public final class AppLovinRewardedHolder {
    public AppLovinAdListenerChain listener;
    public AppLovinIncentivizedInterstitial rewardedAd;
}
