/*
 * Renders a video banner from a VAST response: the response is parsed, cached and its media
 * downloaded, then shown in an auto-playing media view with impression tracking. Loaded and failed
 * callbacks come from the download result rather than from the media view, whose listener only
 * forwards clicks and closes. A response that fails to parse yields a null view and no callbacks
 * at all.
 */
package com.tornerel.ads.exchange.inner.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tornerel.ads.exchange.ExchangeAdError;
import com.tornerel.ads.exchange.ExchangeMediaView;
import com.tornerel.ads.exchange.ExchangeRewardedVideoAd;
import com.tornerel.ads.exchange.ExchangeRewardedVideoAdListener;
import com.tornerel.ads.exchange.ImpressionListener;
import com.tornerel.ads.exchange.inner.ImpressionTracker;
import com.tornerel.ads.exchange.inner.vast.TrackerSender;
import com.tornerel.ads.exchange.inner.vast.VastAdCache;
import com.tornerel.ads.exchange.inner.vast.model.VastAd;
import com.tornerel.ads.exchange.inner.vast.parser.VastParser;
import com.tornerel.ads.exchange.inner.vast.video.VideoDownloader;
import com.tornerel.ads.exchange.utils.LogUtil;

public class BannerAdVideo extends BannerAdBase {
    private ExchangeMediaView mediaView;
    private ImpressionTracker impressionTracker;
    private final String tag = "BannerAdViewVideo";

    public BannerAdVideo(Context context) {
        super(context);
    }

    @Override
    public View createAdView(String response) {
        // A null parse result returns null from createAdView, so callers must handle a missing
        // view.
        final VastAd videoAd = VastParser.parse(getContext(), response);
        if (videoAd == null)
            return null;
        else {
            // Caching and the download start before the media view exists, so the download
            // callback may report loaded or failed while or after the view is being set up.
            cacheVideo(videoAd, response);
            mediaView = new ExchangeMediaView(getContext());
            mediaView.setAutoPlay(true);
            // Only click and close events are passed on to adListener. The other media view events
            // are ignored here, because load status and impressions are reported by cacheVideo and
            // bindImpression instead.
            mediaView.registerAdListener(new ExchangeRewardedVideoAdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(ExchangeAdError adError) {

                }

                @Override
                public void onVideoStart() {

                }

                @Override
                public void onVideoCompleted() {

                }

                @Override
                public void onRewarded(ExchangeRewardedVideoAd.RewardItem rewardItem) {

                }

                @Override
                public void onAdShown() {

                }

                @Override
                public void onAdClicked() {
                    if (adListener != null)
                        adListener.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    if (adListener != null)
                        adListener.onAdClosed();
                }
            });
            mediaView.initVideoView(videoAd);
            bindImpression(videoAd);
            return mediaView;
        }
    }

    /**
     * Watches the media view with one lazily created tracker. A new impression in this session
     * reports onAdShown and sends the VAST impression trackers of this ad.
     */
    private void bindImpression(final VastAd videoAd) {
        if (impressionTracker == null)
            impressionTracker = new ImpressionTracker(getContext());
        impressionTracker.trackView(mediaView, new ImpressionListener() {
            @Override
            public void onImpression(boolean receiveImpressionThisSession) {
                if (receiveImpressionThisSession) {
                    if (adListener != null)
                        adListener.onAdShown();
                    TrackerSender.sendImpressions(getContext(), videoAd.getImpressions());
                }
            }

            @Override
            public void onHide() {

            }
        });
    }

    /**
     * Stores the parsed ad keyed by the raw response only when it has a media URL, yet starts the
     * download either way. A successful download reports onAdLoaded and a failed one reports an
     * internal error. With no listener set, the result is dropped.
     */
    private void cacheVideo(VastAd videoAd, String response) {
        if (videoAd != null) {
            if (!TextUtils.isEmpty(videoAd.getMediaUrl()))
                VastAdCache.getInstance().put(response, videoAd);
            LogUtil.debug(tag, "cache Video: " + videoAd.getMediaUrl());
            VideoDownloader.download(getContext(), videoAd.getMediaUrl(), new VideoDownloader.Callback() {// 下载视频
                @Override
                public void onComplete(boolean success) {
                    if (adListener != null) {
                        if (success) {
                            adListener.onAdLoaded();
                        } else {
                            adListener.onAdFailedToLoad(ExchangeAdError.internalError("Video Download Failed"));
                        }
                    }
                }
            });
        }
    }
}
