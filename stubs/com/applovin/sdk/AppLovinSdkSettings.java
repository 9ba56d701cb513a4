// Stands in for the AppLovin SDK (7.x/8.x API): AppLovinSdkSettings.
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
