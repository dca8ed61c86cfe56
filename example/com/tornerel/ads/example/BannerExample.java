/*
 * Runs both ways of showing a banner on Robolectric and prints what each put on screen. The app
 * way builds a BannerLoader over a FrameLayout, hands it an ad unit whose one line item names
 * HouseBanner, and starts it. The Unity way loads an HTML response into an ExchangeBannerAd and
 * shows it through UnityBannerPopup. Each way idles the main looper before print reads the views,
 * so that work posted to the main thread has run.
 */
package com.tornerel.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tornerel.ads.core.custom.CustomBanner;
import com.tornerel.ads.core.internal.adunit.AdUnitConfig;
import com.tornerel.ads.core.internal.banner.BannerLoader;
import com.tornerel.ads.exchange.ExchangeBannerAd;
import com.tornerel.ads.exchange.inner.banner.UnityBannerPopup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The SDK's two callers, played on Robolectric's device: an app that shows a banner of its own
 * adapter through its ad unit config, and a Unity game that shows an exchange banner in a popup.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {
    /**
     * The app's own adapter, named in its line item: a house ad.
     */
    public static class HouseBanner extends CustomBanner {
        private TextView view;

        /**
         * Answers synchronously: notifyAdLoaded runs before loadAd returns. AdLoader allows this
         * because it records the adapter as loading before calling loadAd.
         */
        @Override
        public void loadAd() {
            view = new TextView(context);
            view.setText("House ad of " + lineItem.getName());
            notifyAdLoaded();
        }

        @Override
        public View innerGetAdView() {
            return view;
        }
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The app
        FrameLayout container = new FrameLayout(activity);
        BannerLoader loader = new BannerLoader(activity, container);
        // The line item gives no status, which LineItem.fromJson reads as 1, active. class_name
        // must be the binary name that Class.forName accepts, which getName gives for this nested
        // class.
        loader.setAdUnitConfig(AdUnitConfig.fromJson(new JSONObject("{\"ad_property\": {\"ad_id\": \"home\", \"ad_type\": 1},"
                + " \"line_items\": [{\"id\": \"1\", \"name\": \"the app\", \"class_name\": \"" + HouseBanner.class.getName() + "\"}]}")),
                new HashMap<String, String>());
        loader.showAt(Gravity.BOTTOM);
        loader.start();
        // Runs what was posted to the main thread, so the banner is in place before the container
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast expects HouseBanner's TextView to be the container's first child.
        print("App banner", container.getChildAt(0), ((TextView) container.getChildAt(0)).getText().toString());

        // The Unity game
        ExchangeBannerAd ad = new ExchangeBannerAd(activity);
        // The response is neither a JSON object nor VAST, so ExchangeBannerAd makes a
        // BannerAdWebView; that is why the print below casts the view to WebView.
        ad.loadAd("<p>Exchange ad</p>");
        UnityBannerPopup.getInstance().init(activity, ad);
        UnityBannerPopup.getInstance().show(0, 100);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's WebView shadow records the HTML last loaded with loadDataWithBaseURL.
        print("Unity banner", ad.getAdView(), shadowOf((WebView) ad.getAdView()).getLastLoadDataWithBaseURL().data);
    }

    private static void print(String name, View view, String content) {
        // Casts the root view's params to WindowManager.LayoutParams, so the view must sit in a
        // window of its own, such as a popup, whose size and position are printed.
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) view.getRootView().getLayoutParams();
        // Only the vertical part of the gravity is tested, so BOTTOM | CENTER_HORIZONTAL also
        // prints as at the bottom.
        System.out.println(name + ": " + view.getClass().getSimpleName() + " \"" + content + "\", shown " + view.isShown()
                + ", in a " + window.width + " x " + window.height + " px popup at x " + window.x + ", y " + window.y
                + ((window.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? ", at the bottom" : ""));
    }
}
