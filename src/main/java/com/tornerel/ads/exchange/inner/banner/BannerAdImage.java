/*
 * Renders an image banner from ad data that has already been parsed. createAdView builds a
 * container sized from the ad's dp width and height. It fills the container with the first image
 * URL, loaded on a background thread, overlays a small text label, and wires up impression and
 * click reporting. Impressions notify the listener and send the impression trackers whenever the
 * tracker reports a new session impression. Click trackers go out only on the first click of this
 * instance. adListener must be set before createAdView, because onAdLoaded fires synchronously
 * inside it.
 */
package com.tornerel.ads.exchange.inner.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerel.ads.exchange.ImpressionListener;
import com.tornerel.ads.exchange.inner.AdCacheManager;
import com.tornerel.ads.exchange.inner.ImpressionTracker;
import com.tornerel.ads.exchange.inner.vast.TrackerSender;
import com.tornerel.ads.exchange.inner.vast.util.ListUtils;
import com.tornerel.ads.exchange.ms.ImageLoader;
import com.tornerel.ads.exchange.ms.MsAdData;
import com.tornerel.ads.exchange.utils.DensityUtils;

import java.util.List;

public class BannerAdImage extends BannerAdBase {
    private FrameLayout container;
    private ImpressionTracker impressionTracker;
    private MsAdData adData;
    private boolean clicked;

    public BannerAdImage(Context context, MsAdData adData) {
        super(context);
        this.adData = adData;
    }

    /**
     * Lazily creates one tracker per instance and watches the container. Only impressions flagged
     * as new for this session report onAdShown and send the impression URLs; hide events are
     * ignored.
     */
    private void trackImpression() {
        if (impressionTracker == null)
            impressionTracker = new ImpressionTracker(getContext());
        impressionTracker.trackView(container, new ImpressionListener() {
            @Override
            public void onImpression(boolean receiveImpressionThisSession) {
                if (receiveImpressionThisSession) {
                    if (adListener != null)
                        adListener.onAdShown();
                    TrackerSender.sendUrls(getContext(), ListUtils.toList(adData.getImpressionUrls()));
                }
            }

            @Override
            public void onHide() {

            }
        });
    }

    @Override
    public View createAdView(String response) {
        container = new FrameLayout(getContext());
        FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        containerLp.width = DensityUtils.dp2px(getContext(), adData.getWidth());
        containerLp.height = DensityUtils.dp2px(getContext(), adData.getHeight());
        container.setLayoutParams(containerLp);
        final ImageView imageView = new ImageView(getContext());
        // The bitmap is fetched off the main thread and then posted back to the ImageView, so the
        // view is touched only on its UI thread. With no image URLs a null bitmap is set, which
        // leaves the image empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> imageUrls = ListUtils.toList(adData.getImageUrls());
                final Bitmap bitmap = imageUrls.isEmpty() ? null : ImageLoader.loadBitmap(imageUrls.get(0));
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
        FrameLayout.LayoutParams imgLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        containerLp.gravity = Gravity.CENTER;
        container.addView(imageView, imgLp);
        TextView tv = new TextView(getContext());
        tv.setText("广告");
        tv.setTextSize(8f);
        FrameLayout.LayoutParams tvLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tvLp.gravity = Gravity.START | Gravity.BOTTOM;
        container.addView(tv, tvLp);
        // onAdLoaded fires as soon as the view is built, before the bitmap has arrived.
        if (adListener != null)
            adListener.onAdLoaded();
        trackImpression();
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image click
                if (adListener != null)
                    adListener.onAdClicked();
                // The clicked flag sends click trackers once per instance. The listener callback
                // and AdCacheManager.handleClick still run on every click.
                if (!clicked) {
                    TrackerSender.sendUrls(getContext(), ListUtils.toList(adData.getClickUrls()));
                    clicked = true;
                }
                AdCacheManager.handleClick(getContext(), adData);
            }
        });
        return container;
    }
}
