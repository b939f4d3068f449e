/* Stand-in for the Huawei ads SDK's rewarded load listener (com.huawei.hms:ads-lite, not served). */
package com.huawei.hms.ads.reward;

public class RewardAdLoadListener {
    public void onRewardedLoaded() {
    }

    public void onRewardAdFailedToLoad(int errorCode) {
    }
}
