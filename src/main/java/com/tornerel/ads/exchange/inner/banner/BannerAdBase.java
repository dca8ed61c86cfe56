/*
 * Shared base for banner ad renderers: it holds the creating Context and an optional listener that
 * subclasses notify, and each subclass turns a response string into the banner View.
 */
package com.tornerel.ads.exchange.inner.banner;

import android.content.Context;
import android.view.View;

import com.tornerel.ads.exchange.ExchangeAdListener;

public abstract class BannerAdBase {
    private Context context;
    protected ExchangeAdListener adListener;

    public BannerAdBase(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setAdListener(ExchangeAdListener adListener) {
        this.adListener = adListener;
    }

    public abstract View createAdView(String response);
}
