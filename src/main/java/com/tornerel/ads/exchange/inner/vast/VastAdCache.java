/*
 * A process-wide singleton that maps keys to parsed VAST ads in a plain HashMap; the instance is
 * created eagerly when the class loads.
 */
package com.tornerel.ads.exchange.inner.vast;

import com.tornerel.ads.exchange.inner.vast.model.VastAd;

import java.util.HashMap;
import java.util.Map;

public class VastAdCache {
    private static final VastAdCache instance = new VastAdCache();
    private final Map<String, VastAd> vastAds = new HashMap<>();

    public static VastAdCache getInstance() {
        return instance;
    }

    public void put(String key, VastAd vastAd) {
        vastAds.put(key, vastAd);
    }
}
