// Stands in for the AppLovin SDK (7.x/8.x API): AppLovinAd, a placeholder ad.
package com.applovin.sdk;

public class AppLovinAd {
}
