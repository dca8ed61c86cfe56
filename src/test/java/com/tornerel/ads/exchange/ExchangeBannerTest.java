/*
 * End-to-end tests of ExchangeBannerAd for each kind of creative: image JSON, VAST video, raw
 * HTML, and the popup that wraps a banner. A TestServer serves images, video and tracking
 * endpoints, and its hit counts show that impressions and clicks were sent. The listener appends
 * each callback's name to events, so tests assert the exact callback order. Time moves through
 * TestServer.idleFor, which both sleeps for background threads and advances the main looper.
 */
package com.tornerel.ads.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerel.ads.TestServer;
import com.tornerel.ads.exchange.inner.banner.UnityBannerPopup;
import com.tornerel.ads.exchange.inner.vast.video.VideoDownloader;
import com.tornerel.ads.exchange.inner.webview.AdWebView;
import com.tornerel.ads.exchange.utils.DensityUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExchangeBannerTest {
    /**
     * Every listener callback in a test, across all loads, in the order it arrived.
     */
    private final List<String> events = new ArrayList<>();
    private TestServer server;
    private Activity activity;
    private ExchangeBannerAd ad;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad = new ExchangeBannerAd(activity);
        ad.setAdListener(new ExchangeAdListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdFailedToLoad(ExchangeAdError adError) {
                events.add("failed");
            }

            @Override
            public void onAdShown() {
                events.add("shown");
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }
        });
    }

    @After
    public void tearDown() {
        // Stopping the server releases the port each test bound.
        server.stop();
    }

    /**
     * Shows the ad view in the activity until the impression checks have run.
     */
    private void showInActivity(View view) throws InterruptedException {
        activity.setContentView(view);
        // 2000 ms covers at least one of ImpressionTracker's 1000 ms checks after the view is
        // attached.
        TestServer.idleFor(2000);
    }

    @Test
    public void imageBannerLoadsShowsAndClicks() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG, so decoding yields an actual bitmap.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The input is JSON, so the image path is taken, and the 300 x 60 size comes back from
        // getAdSize.
        ad.loadAd(new JSONObject().put("width", 300).put("height", 60)
                .put("image_urls", new JSONArray().put(server.serve("/ad.png", png.toByteArray())))
                .put("impression_urls", new JSONArray().put(server.url("/imp")))
                .put("click_urls", new JSONArray().put(server.url("/click")))
                .put("landing_url", "https://example.com/landing").toString());
        FrameLayout view = (FrameLayout) ad.getAdView();
        assertEquals(new Size(300, 60), ad.getAdSize());
        // Child 1 is the label's TextView and child 0 the ImageView.
        assertEquals("广告", ((TextView) view.getChildAt(1)).getText().toString());
        // The image view's post waits for the view to be attached
        showInActivity(view);
        ImageView image = (ImageView) view.getChildAt(0);
        // Waits for the background fetch and decode and for the result's post back to the main
        // looper.
        TestServer.idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        // Exactly one impression hit, although the tracker checked the visible view more than
        // once.
        assertEquals(1, server.await("/imp", 1));
        view.performClick();
        view.performClick();
        assertEquals(Arrays.asList("loaded", "shown", "clicked", "clicked"), events);
        assertEquals("https://example.com/landing", shadowOf(activity).getNextStartedActivity().getDataString());
        // await waits the full 5 s for a second hit that never comes and returns 1: both clicks
        // reach the listener, but the click URL is sent once.
        assertEquals(1, server.await("/click", 2));

        // An ad without images loads and leaves its image empty, with no crash on the loading thread
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The default handler catches an exception thrown on any thread, including the image
        // loading thread, without ending the run; finally restores the previous handler.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ad.loadAd(new JSONObject().put("width", 300).put("height", 60).toString());
            showInActivity(ad.getAdView());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(Arrays.asList(), crashes);
        // Index 4 follows loaded, shown, clicked, clicked, so the second, image-less ad still
        // reports loaded.
        assertEquals("loaded", events.get(4));
    }

    @Test
    public void vastBannerFetchesAndPlaysTheVideo() throws Exception {
        String mediaUrl = server.serve("/ad.mp4", new byte[] {1, 2, 3});
        // The tracking URLs point at the server so their hits can be counted, and the media URL
        // serves three bytes, enough for the download to finish.
        String vast = "<VAST version=\"3.0\"><Ad><InLine><Impression>" + server.url("/imp") + "</Impression>"
                + "<Creatives><Creative><Linear><VideoClicks><ClickThrough>https://example.com/video</ClickThrough>"
                + "<ClickTracking>" + server.url("/click") + "</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile>" + mediaUrl + "</MediaFile></MediaFiles></Linear></Creative></Creatives>"
                + "</InLine></Ad></VAST>";
        ad.loadAd(vast);
        // loaded arrives asynchronously, only after the video file has been fetched.
        TestServer.idleUntil(() -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded"), events);
        // Loaded again, the fetched file plays
        ad.loadAd(vast);
        ExchangeMediaView view = (ExchangeMediaView) ad.getAdView();
        ShadowVideoView video = shadowOf(view);
        // The view plays the cached file at the getVideoFile path, not the remote URL.
        assertEquals(Uri.fromFile(VideoDownloader.getVideoFile(activity, mediaUrl)).toString(), video.getVideoURIString());
        // Robolectric does not prepare video by itself, so the test calls the prepared listener to
        // start playback.
        video.getOnPreparedListener().onPrepared(null);
        assertTrue(view.isPlaying());

        showInActivity(view);
        assertEquals(1, server.await("/imp", 1));
        view.performClick();
        assertEquals(1, server.await("/click", 1));
        assertEquals("https://example.com/video", shadowOf(activity).getNextStartedActivity().getDataString());
        // Both loads report loaded; shown and clicked belong to the second view.
        assertEquals(Arrays.asList("loaded", "loaded", "shown", "clicked"), events);

        // A VAST document with no MediaFile parses to null, so the ad fails and has no view.
        ad.loadAd("<VAST version=\"3.0\"><Ad><InLine></InLine></Ad></VAST>");
        assertNull(ad.getAdView());
        assertEquals("failed", events.get(4));
    }

    @Test
    public void htmlBannerReportsTheLinkItOpens() throws Exception {
        String html = "<a href=\"https://example.com/html\">ad</a>";
        ad.loadAd(html);
        AdWebView view = (AdWebView) ad.getAdView();
        // The markup is passed to loadDataWithBaseURL unchanged.
        assertEquals(html, shadowOf(view).getLastLoadDataWithBaseURL().data);
        // With no size given, the HTML ad reports 320 x 50.
        assertEquals(new Size(320, 50), ad.getAdSize());
        // Calling the client directly acts as a link tap: it returns true, starts the link's
        // activity and reports a click.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/html"));
        assertEquals("https://example.com/html", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("loaded", "clicked"), events);
    }

    @Test
    public void unityPopupShowsAndHidesTheBanner() throws Exception {
        ad.loadAd("<p>ad</p>");
        View view = ad.getAdView();
        // The popup is a singleton, and clearing its static instance by reflection gives this test
        // a fresh one whatever earlier tests did.
        Field instance = UnityBannerPopup.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UnityBannerPopup popup = UnityBannerPopup.getInstance();
        popup.init(activity, ad);
        // Hidden before it was ever shown
        popup.hide();
        shadowOf(Looper.getMainLooper()).idle();
        popup.show(10, 20);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isAttachedToWindow());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getRootView().getLayoutParams();
        // Sizes are in dp, so the expected pixels go through the same dp2px: 320 x 50 dp, and
        // show's second argument, 20, becomes the y offset.
        assertEquals(DensityUtils.dp2px(activity, 320), params.width);
        assertEquals(DensityUtils.dp2px(activity, 50), params.height);
        assertEquals(DensityUtils.dp2px(activity, 20), params.y);

        popup.hide();
        shadowOf(Looper.getMainLooper()).idle();
        // Hiding makes the view GONE and the window untouchable, rather than removing the window.
        assertEquals(View.GONE, view.getVisibility());
        params = (WindowManager.LayoutParams) view.getRootView().getLayoutParams();
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        popup.show(10, 20);
        // Showing again makes the view visible at once, without waiting for the looper.
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
