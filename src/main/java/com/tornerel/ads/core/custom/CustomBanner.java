/*
 * Adds a map of network configs to BannerAd; it stays null until setNetworkConfigs hands one in.
 */
package com.tornerel.ads.core.custom;

import com.tornerel.ads.core.internal.adapter.BannerAd;

import java.util.Map;

/**
 * The class that an app's or a network's banner adapter extends, named in the line item config.
 */
public abstract class CustomBanner extends BannerAd {
    protected Map<String, String> networkConfigs;

    public void setNetworkConfigs(Map<String, String> networkConfigs) {
        this.networkConfigs = networkConfigs;
    }
}
