/*
 * Gives exchange ads their own RewardItem type, carrying the core label and amount.
 */
package com.tornerel.ads.exchange;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;

public class ExchangeRewardedVideoAd {

    public static class RewardItem extends RewardedVideoAd.RewardItem {
        public RewardItem(String label, int amount) {
            super(label, amount);
        }
    }
}
