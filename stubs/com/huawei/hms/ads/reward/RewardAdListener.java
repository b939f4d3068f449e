/* Stand-in for the Huawei ads SDK's rewarded ad event listener (com.huawei.hms:ads-lite, not served). */
package com.huawei.hms.ads.reward;

public interface RewardAdListener {
    void onRewarded(Reward reward);

    void onRewardAdLoaded();

    void onRewardAdOpened();

    void onRewardAdClosed();

    void onRewardAdStarted();

    void onRewardAdCompleted();

    void onRewardAdLeftApp();

    void onRewardAdFailedToLoad(int errorCode);
}
