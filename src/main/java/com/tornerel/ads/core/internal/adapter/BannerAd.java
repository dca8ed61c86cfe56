/*
 * A banner adapter: its view, its pixel height and any HTML it has.
 */
package com.tornerel.ads.core.internal.adapter;

import android.view.View;

public abstract class BannerAd extends AdInstance {
    /**
     * The adapter's banner view, once loaded.
     */
    public abstract View innerGetAdView();

    /**
     * Height in pixels; by default a 50 dp banner.
     */
    public int getHeight() {
        // Uses the context set by init; for example, density 2.625 gives 131.25, which rounds to
        // 131.
        return Math.round(50 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The banner's HTML, or null when the adapter has none.
     */
    public String getHtml() {
        return null;
    }
}
