/*
 * Holds what one VAST parse yields: one media URL, a click-through target, and lists of impression
 * and click tracking URLs.
 */
package com.tornerel.ads.exchange.inner.vast.model;

import java.util.List;

/**
 * What a VAST document gives a video banner.
 */
public class VastAd {
    private final String mediaUrl;
    private final List<String> impressions;
    private final String clickThrough;
    private final List<String> clickTrackings;

    public VastAd(String mediaUrl, List<String> impressions, String clickThrough, List<String> clickTrackings) {
        this.mediaUrl = mediaUrl;
        // The lists are stored by reference as passed; VastParser always hands in non-null lists,
        // which may be empty.
        this.impressions = impressions;
        this.clickThrough = clickThrough;
        this.clickTrackings = clickTrackings;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public List<String> getImpressions() {
        return impressions;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public List<String> getClickTrackings() {
        return clickTrackings;
    }
}
