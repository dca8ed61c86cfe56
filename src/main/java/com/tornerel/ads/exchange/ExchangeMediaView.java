/*
 * Sets up a VideoView from a VAST ad: the source, autoplay once prepared, and click handling, with
 * each event passed to the registered listener. autoPlay and the listener are read when the events
 * happen, so setting them still works if it happens before preparation finishes or before a click.
 */
package com.tornerel.ads.exchange;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.VideoView;

import com.tornerel.ads.exchange.inner.vast.TrackerSender;
import com.tornerel.ads.exchange.inner.vast.model.VastAd;
import com.tornerel.ads.exchange.inner.vast.video.VideoDownloader;

import java.io.File;

/**
 * Plays a VAST ad's video: the downloaded file when there is one, else its URL.
 */
public class ExchangeMediaView extends VideoView {
    private boolean autoPlay;
    private ExchangeRewardedVideoAdListener adListener;

    public ExchangeMediaView(Context context) {
        super(context);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void registerAdListener(ExchangeRewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }

    public void initVideoView(final VastAd vastAd) {
        File file = VideoDownloader.getVideoFile(getContext(), vastAd.getMediaUrl());
        // A file already downloaded for the media URL is played from disk; otherwise the URL is
        // streamed.
        setVideoURI(file.exists() ? Uri.fromFile(file) : Uri.parse(vastAd.getMediaUrl()));
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Without autoPlay the video is prepared but not started, and onVideoStart isn't
                // sent.
                if (autoPlay) {
                    start();
                    if (adListener != null)
                        adListener.onVideoStart();
                }
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (adListener != null)
                    adListener.onVideoCompleted();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click trackers are sent first and the click-through opens next; an empty or null
                // click-through still counts as a click for both the trackers and the listener.
                TrackerSender.sendUrls(getContext(), vastAd.getClickTrackings());
                if (!TextUtils.isEmpty(vastAd.getClickThrough())) {
                    // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that isn't an
                    // activity.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vastAd.getClickThrough()))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                if (adListener != null)
                    adListener.onAdClicked();
            }
        });
    }
}
