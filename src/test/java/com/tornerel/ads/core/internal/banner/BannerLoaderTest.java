/*
 * Drives BannerLoader with TestBanner adapters that are built by class name from line-item JSON.
 * The tests check load order, the container's contents, window placement and refresh timing.
 * Robolectric's paused main looper moves time forward only when idle or idleFor is called.
 * TestBanner.created records every adapter the loader builds, in order, so tests count loads by
 * its size.
 */
package com.tornerel.ads.core.internal.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.custom.CustomBanner;
import com.tornerel.ads.core.internal.adunit.AdUnitConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// Instrumented, so that BannerLoader's clock is the one the looper moves
@Config(instrumentedPackages = "com.tornerel.ads")
public class BannerLoaderTest {
    /**
     * The app's adapter: loads at once, unless its line item is named "fail".
     */
    public static class TestBanner extends CustomBanner {
        /**
         * Static, so setUp must clear it; otherwise counts would carry over from earlier tests.
         */
        static final List<TestBanner> created = new ArrayList<>();
        View view;
        boolean destroyed;

        @Override
        public void loadAd() {
            created.add(this);
            // The failure is reported synchronously, so a serial load moves on to the next line
            // item before loadAd returns.
            if (lineItem.getName().equals("fail")) {
                notifyAdFailedToLoad(new AdError(3, "no fill"));
            } else {
                view = new View(context);
                notifyAdLoaded();
            }
        }

        @Override
        public View innerGetAdView() {
            return view;
        }

        @Override
        public String getHtml() {
            // Echoes the line item's name, so tests can tell which adapter the loader currently
            // holds.
            return "<p>" + lineItem.getName() + "</p>";
        }

        @Override
        public void destroy() {
            destroyed = true;
        }

        void show() {
            // Lets a test fire the shown event by hand before advancing the looper in the refresh
            // tests.
            notifyAdShown();
        }
    }

    private FrameLayout container;
    private BannerLoader loader;

    @Before
    public void setUp() {
        TestBanner.created.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        loader = new BannerLoader(activity, container);
    }

    /**
     * Line items by name: "missing" names no class, "off" is inactive.
     */
    private void configure(String adProperty, String... names) throws Exception {
        JSONArray lineItems = new JSONArray();
        for (String name : names) {
            // Every other name gets status 1 and TestBanner's class, so the name alone decides how
            // an adapter behaves.
            lineItems.put(new JSONObject().put("name", name).put("status", name.equals("off") ? 0 : 1)
                    .put("class_name", name.equals("missing") ? "com.example.Missing" : TestBanner.class.getName()));
        }
        JSONObject json = new JSONObject().put("ad_property", new JSONObject(adProperty)).put("line_items", lineItems);
        loader.setAdUnitConfig(AdUnitConfig.fromJson(json), Collections.<String, String>emptyMap());
    }

    @Test
    public void loadPutsOneBannerInTheContainer() throws Exception {
        configure("{}", "a", "b");
        // The second load destroys the first adapter and replaces its view, leaving exactly one
        // child.
        loader.loadAd();
        loader.loadAd();
        assertEquals(2, TestBanner.created.size());
        assertTrue(TestBanner.created.get(0).destroyed);
        assertEquals(1, container.getChildCount());
        assertSame(TestBanner.created.get(1).view, container.getChildAt(0));
        // Two adapters for two loads means b was never tried: each load stops at a, the first line
        // item that succeeds.
        assertEquals("<p>a</p>", loader.getHtml());
    }

    @Test
    public void serialLoadSkipsLineItemsThatFail() throws Exception {
        configure("{}", "missing", "fail", "b");
        loader.loadAd();
        // "missing" creates no adapter, "fail" creates one that fails, and b succeeds, so 2
        // adapters exist.
        assertEquals(2, TestBanner.created.size());
        assertEquals("<p>b</p>", loader.getHtml());

        configure("{}", "off", "fail");
        loader.loadAd();
        // "off" is skipped and "fail" fails, yet one child remains: the failed load leaves b's
        // earlier view in place.
        assertEquals(1, container.getChildCount());
        loader.onDestroy();
        assertNull(loader.getCurrentAd());
        // After onDestroy, loadAd produces no current ad.
        loader.loadAd();
        assertNull(loader.getCurrentAd());
    }

    @Test
    public void placementIsRememberedUntilTheAdShows() throws Exception {
        configure("{}", "a");
        loader.showAt(Gravity.BOTTOM);
        loader.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(container.isAttachedToWindow());
        // The root view's window layout params show where and how large the loader made the banner
        // window.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getRootView().getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity);
        // The window is 5 taller than the adapter's reported height.
        assertEquals(TestBanner.created.get(0).getHeight() + 5, params.height);
        loader.hide();
        assertFalse(container.isAttachedToWindow());
        // A new position replaces the gravity placement once the looper runs, giving y = 7.
        loader.showAtPosition(5, 7);
        shadowOf(Looper.getMainLooper()).idle();
        params = (WindowManager.LayoutParams) container.getRootView().getLayoutParams();
        assertEquals(7, params.y);
        loader.onDestroy();
        assertFalse(container.isAttachedToWindow());
    }

    @Test
    public void shownBannerRefreshesOnlyWithRefreshTimeWhileVisible() throws Exception {
        configure("{}", "a");
        loader.start();
        TestBanner.created.get(0).show();
        // Without ad_refresh_time, 60 s after a show bring no new load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(1, TestBanner.created.size());

        configure("{\"ad_refresh_time\": 30}", "a");
        loader.loadAd();
        TestBanner.created.get(1).show();
        // The 30 s refresh time passes while the window is invisible, so no reload happens; once
        // visible, the overdue refresh runs within 5 s.
        loader.setWindowVisibility(View.INVISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(2, TestBanner.created.size());
        loader.setWindowVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, TestBanner.created.size());
    }
}
