/*
 * Adds video start, video completion and reward events to an exchange ad's callbacks.
 */
package com.tornerel.ads.exchange;

public interface ExchangeRewardedVideoAdListener extends ExchangeAdListener {
    void onVideoStart();

    void onVideoCompleted();

    void onRewarded(ExchangeRewardedVideoAd.RewardItem rewardItem);
}
