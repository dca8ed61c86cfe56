/*
 * Callbacks that an exchange ad gives its owner over the ad's life.
 */
package com.tornerel.ads.exchange;

public interface ExchangeAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(ExchangeAdError adError);

    void onAdShown();

    void onAdClicked();

    void onAdClosed();
}
