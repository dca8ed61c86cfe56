/*
 * Chooses the banner kind from the response, creates its view and keeps that view for getAdView.
 * The listener set before loadAd is handed to the chosen banner, and that listener hears of a
 * failure when no view is made.
 */
package com.tornerel.ads.exchange;

import android.content.Context;
import android.util.Size;
import android.view.View;

import com.tornerel.ads.exchange.inner.banner.BannerAdBase;
import com.tornerel.ads.exchange.inner.banner.BannerAdImage;
import com.tornerel.ads.exchange.inner.banner.BannerAdVideo;
import com.tornerel.ads.exchange.inner.banner.BannerAdWebView;
import com.tornerel.ads.exchange.ms.MsAdData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An exchange banner: an image, a VAST video or an HTML ad, by the response that it loads.
 */
public class ExchangeBannerAd {
    private final Context context;
    private ExchangeAdListener adListener;
    private View adView;
    private Size adSize = new Size(320, 50);

    public ExchangeBannerAd(Context context) {
        this.context = context;
    }

    public void setAdListener(ExchangeAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * A JSON object is an image ad, a VAST document a video ad, anything else HTML.
     */
    public void loadAd(String response) {
        BannerAdBase banner;
        MsAdData adData = null;
        try {
            // Text that isn't a JSON object throws here and goes on to the VAST and HTML checks; a
            // null from MsAdData.fromJson does too.
            adData = MsAdData.fromJson(new JSONObject(response));
        } catch (JSONException e) {
            // not an image ad
        }
        if (adData != null) {
            banner = new BannerAdImage(context, adData);
            // Only image ads change the size; video and HTML ads leave adSize as it was.
            adSize = new Size(adData.getWidth(), adData.getHeight());
        } else if (response.contains("<VAST")) {
            banner = new BannerAdVideo(context);
        } else {
            banner = new BannerAdWebView(context);
        }
        banner.setAdListener(adListener);
        adView = banner.createAdView(response);
        // Without a listener, the only sign of a failed load is that getAdView returns null.
        if (adView == null && adListener != null) {
            adListener.onAdFailedToLoad(ExchangeAdError.internalError("No Ad In Response"));
        }
    }

    public View getAdView() {
        return adView;
    }

    /**
     * Width and height in dp.
     */
    public Size getAdSize() {
        return adSize;
    }
}
