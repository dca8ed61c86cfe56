/*
 * Holds an adapter's state and its way back to the loader. init stores the context, line item and
 * listener, loadAd starts a request, and the notify methods pass results to the listener. init
 * must come before loadAd, because the notify methods call the listener it sets.
 */
package com.tornerel.ads.core.internal.adapter;

import android.content.Context;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.internal.adunit.LineItem;

/**
 * Base of every adapter. AdLoader creates it from its line item's class name (a no-arg
 * constructor), initializes it and asks it to load; the adapter answers on the main thread.
 */
public abstract class AdInstance {
    /**
     * How an adapter reports back to the loader that created it.
     */
    public interface AdInstanceListener {
        void onAdLoaded(AdInstance adInstance);

        void onAdFailedToLoad(AdInstance adInstance, AdError error);

        void onAdShown(AdInstance adInstance);
    }

    protected Context context;
    protected LineItem lineItem;
    private AdInstanceListener listener;

    public void init(Context context, LineItem lineItem, AdInstanceListener listener) {
        this.context = context;
        this.lineItem = lineItem;
        this.listener = listener;
    }

    /**
     * Starts the request; the result comes through notifyAdLoaded or notifyAdFailedToLoad.
     */
    public abstract void loadAd();

    /**
     * Does nothing here; AdLoader calls it on adapters that lose a load or are replaced, so
     * adapters that hold views or requests override it.
     */
    public void destroy() {
    }

    protected void notifyAdLoaded() {
        listener.onAdLoaded(this);
    }

    protected void notifyAdFailedToLoad(AdError error) {
        listener.onAdFailedToLoad(this, error);
    }

    protected void notifyAdShown() {
        listener.onAdShown(this);
    }
}
