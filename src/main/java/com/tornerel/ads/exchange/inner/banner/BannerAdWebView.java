/*
 * Renders an HTML banner by loading the response into an ad web view and forwarding impression and
 * click events to the listener. Unlike the image and video banners, it sends no tracker URLs of
 * its own.
 */
package com.tornerel.ads.exchange.inner.banner;

import android.content.Context;
import android.view.View;

import com.tornerel.ads.exchange.ImpressionListener;
import com.tornerel.ads.exchange.inner.ImpressionTracker;
import com.tornerel.ads.exchange.inner.webview.AdWebView;

public class BannerAdWebView extends BannerAdBase {
    private AdWebView webView;
    private ImpressionTracker impressionTracker;

    public BannerAdWebView(Context context) {
        super(context);
    }

    private void trackImpression() {
        if (impressionTracker == null)
            impressionTracker = new ImpressionTracker(getContext());
        impressionTracker.trackView(webView, new ImpressionListener() {
            @Override
            public void onImpression(boolean receiveImpressionThisSession) {
                // The event is passed on only when the impression is new for this session and a
                // listener is set; otherwise it is dropped.
                if (receiveImpressionThisSession && adListener != null)
                    adListener.onAdShown();
            }

            @Override
            public void onHide() {

            }
        });
    }

    @Override
    public View createAdView(String response) {
        webView = new AdWebView(getContext(), null);
        // onAdLoaded is reported right after loadAd is called, without waiting for the page to
        // finish.
        webView.loadAd(response);
        if (adListener != null)
            adListener.onAdLoaded();
        trackImpression();
        webView.setAdClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null)
                    adListener.onAdClicked();
            }
        });
        return webView;
    }
}
