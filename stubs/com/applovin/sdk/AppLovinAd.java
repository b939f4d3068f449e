/* Stand-in for the AppLovin SDK's loaded ad (see AppLovinSdk). */
package com.applovin.sdk;

public interface AppLovinAd {
}
