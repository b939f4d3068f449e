/* Stand-in for the AppLovin SDK's video playback listener (see AppLovinSdk); the stand-in's ads carry no video. */
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
