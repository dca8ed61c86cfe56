/*
 * Runs one mediation load at a time. loadAd takes the ad unit's active line items, shuffles them
 * when the priority is RANDOM, and starts up to the load count of them at once. Each adapter
 * answers through instanceListener: a failure starts the next pending line item, and the first
 * success becomes the current ad and is announced through onAdReady. The pending list, the loading
 * list and ready belong to the running load; the next loadAd replaces them and onDestroy clears
 * them, so answers from older adapters are dropped.
 */
package com.tornerel.ads.core.internal.banner;

import android.content.Context;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adapter.AdInstance;
import com.tornerel.ads.core.internal.adunit.AdUnitConfig;
import com.tornerel.ads.core.internal.adunit.LineItem;
import com.tornerel.ads.core.internal.adunit.Mediation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Loads an ad unit's active line items through their adapters; the first that loads becomes the
 * current ad.
 */
public abstract class AdLoader<T extends AdInstance> {
    protected Context context;
    protected String adTypeName;
    protected AdUnitConfig adUnitConfig;
    protected Map<String, String> networkConfigs;

    /**
     * The ad that won the last successful load; it stays until a later load wins, and is then
     * destroyed.
     */
    private T currentAd;
    // The line items of the running load not started yet, and the adapters still loading
    private List<LineItem> pendingLineItems = new ArrayList<>();
    private List<AdInstance> loadingAds = new ArrayList<>();
    private boolean ready;

    private final AdInstance.AdInstanceListener instanceListener = new AdInstance.AdInstanceListener() {
        @Override
        @SuppressWarnings("unchecked")
        public void onAdLoaded(AdInstance adInstance) {
            // An adapter missing from the running load's loading list belongs to an older load, or
            // answered after onDestroy, so its answer is ignored.
            if (!loadingAds.remove(adInstance)) {
                return;
            }
            if (ready) {
                // Another line item of this load came first
                adInstance.destroy();
                return;
            }
            // The old ad is destroyed only after the new one has taken its place, so the banner on
            // show stays valid until a replacement has loaded.
            ready = true;
            T oldAd = currentAd;
            currentAd = (T) adInstance;
            if (oldAd != null) {
                oldAd.destroy();
            }
            onAdReady();
        }

        @Override
        public void onAdFailedToLoad(AdInstance adInstance, AdError error) {
            LogUtil.d(adTypeName, "LineItem Load Failed: " + error);
            // A failure after the load is won, or from an adapter that isn't loading, starts
            // nothing; otherwise the freed slot goes to the next pending line item.
            if (loadingAds.remove(adInstance) && !ready) {
                loadNext();
            }
        }

        @Override
        public void onAdShown(AdInstance adInstance) {
            // Shown events from losing or replaced adapters don't count.
            if (adInstance == currentAd) {
                AdLoader.this.onAdShown();
            }
        }
    };

    public AdLoader(Context context) {
        this.context = context;
    }

    /**
     * Hands in the ad unit to load and the networks' configs for its adapters.
     */
    public void setAdUnitConfig(AdUnitConfig adUnitConfig, Map<String, String> networkConfigs) {
        this.adUnitConfig = adUnitConfig;
        this.networkConfigs = networkConfigs;
    }

    /**
     * Creates the line item's adapter by reflection; a bad class name gives null.
     */
    protected AdInstance createAdInstance(LineItem lineItem) {
        try {
            // The adapter needs an accessible no-arg constructor. An unknown or empty class name,
            // a class without such a constructor, or one that isn't an AdInstance ends up as null
            // here, and so do linkage errors, because Error is caught too.
            return (AdInstance) Class.forName(lineItem.getClassName()).getDeclaredConstructor().newInstance();
        } catch (Exception | Error e) {
            LogUtil.e(adTypeName, "Create AdInstance Failed, " + lineItem.describe() + ": " + e);
            return null;
        }
    }

    public void loadAd() {
        // With no config, or no active line items, the load fails at once with code 1, before
        // anything is started.
        if (adUnitConfig == null || !adUnitConfig.hasActiveLineItems()) {
            onLoadFailed(new AdError(1, "No Active LineItem"));
            return;
        }
        // loadNext removes line items from the front of this list as it starts them.
        pendingLineItems = adUnitConfig.getActiveLineItems();
        if (adUnitConfig.getPriority() == Mediation.Priority.RANDOM) {
            Collections.shuffle(pendingLineItems);
        }
        loadingAds = new ArrayList<>();
        ready = false;
        // Example: load count 2 with line items A, B and C starts A and B. If A fails, loadNext
        // starts C, and whichever of B and C loads first wins, while the other is destroyed when
        // it answers. The loop stops early when an adapter succeeds synchronously or the list runs
        // out.
        for (int i = 0; i < adUnitConfig.getLoadCount() && !ready && !pendingLineItems.isEmpty(); i++) {
            loadNext();
        }
    }

    /**
     * Starts the next line item whose adapter can be created; with none left and none loading,
     * the load has failed.
     */
    private void loadNext() {
        while (!pendingLineItems.isEmpty()) {
            LineItem lineItem = pendingLineItems.remove(0);
            AdInstance adInstance = createAdInstance(lineItem);
            if (adInstance != null) {
                adInstance.init(context, lineItem, instanceListener);
                // Recorded as loading before loadAd is called, because an adapter may notify from
                // within loadAd itself, and onAdLoaded ignores any adapter not in this list.
                loadingAds.add(adInstance);
                adInstance.loadAd();
                return;
            }
        }
        // An empty pending list alone is not a failure, since adapters still loading may yet
        // succeed; the last of them to fail reaches here with nothing left, and the load fails
        // with code 2.
        if (loadingAds.isEmpty() && !ready) {
            onLoadFailed(new AdError(2, "All LineItems Failed To Load"));
        }
    }

    public T getCurrentAd() {
        return currentAd;
    }

    protected abstract void onAdReady();

    protected abstract void onLoadFailed(AdError error);

    protected abstract void onAdShown();

    public void onDestroy() {
        // Late answers of a running load are dropped
        pendingLineItems.clear();
        loadingAds.clear();
        // The current ad is destroyed and dropped, so getCurrentAd gives null afterwards.
        if (currentAd != null) {
            currentAd.destroy();
            currentAd = null;
        }
    }
}
