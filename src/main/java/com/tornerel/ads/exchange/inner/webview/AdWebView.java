/*
 * A WebView for HTML ads, with JavaScript on. Every navigation the page tries goes to an outside
 * ACTION_VIEW activity and to the listener set by setAdClickListener. The view itself keeps
 * showing the loaded ad.
 */
package com.tornerel.ads.exchange.inner.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an HTML ad; a link the ad opens goes to the browser and counts as a click.
 */
public class AdWebView extends WebView {
    private OnClickListener adClickListener;

    public AdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // NEW_TASK lets this start an activity even when the view's context is not an
                // Activity.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                if (adClickListener != null)
                    adClickListener.onClick(AdWebView.this);
                // Returning true tells the WebView not to load the URL itself.
                return true;
            }
        });
    }

    public void loadAd(String html) {
        // A null base URL loads the markup under a blank origin, and "utf-8" makes non-ASCII text
        // decode correctly.
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void setAdClickListener(OnClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }
}
