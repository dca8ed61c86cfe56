/*
 * Loads banner ads through the AdLoader base and places the current ad's view into a
 * caller-supplied FrameLayout, which a BannerLayout positions and shows. Each show or failed load
 * schedules an auto refresh on a main-looper Handler using message code 0, and only when the unit
 * has a refresh time. When that message fires, refreshIfVisible reloads only if the refresh
 * interval has passed since the last show, the screen is on and the banner is judged visible.
 * Otherwise it checks again every 5 seconds. onDestroy removes the pending message so no check
 * runs after teardown.
 */
package com.tornerel.ads.core.internal.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tornerel.ads.core.api.ad.interaction.InteractionChecker;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.AdType;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.api.utils.ViewUtil;
import com.tornerel.ads.core.custom.CustomBanner;
import com.tornerel.ads.core.internal.adapter.AdInstance;
import com.tornerel.ads.core.internal.adapter.BannerAd;
import com.tornerel.ads.core.internal.adunit.LineItem;
import com.tornerel.ads.core.internal.util.visibility.ViewVisibilityChecker;

public class BannerLoader extends AdLoader<BannerAd> {
    private final int refreshLimit = 0;

    /**
     * Created lazily on the first schedule, so it stays null when refresh is never enabled.
     */
    private Handler refreshHandler;
    private BannerLayout bannerLayout;
    /**
     * Set only by start(); it also picks which visibility test refreshIfVisible uses.
     */
    private boolean started;
    private int screenWidth;
    private long lastShownTime;
    private FrameLayout container;
    private int windowVisibility;

    /**
     * Reads the screen width once here; later shows reuse this value.
     */
    public BannerLoader(Context context, FrameLayout container) {
        super(context);
        adTypeName = AdType.Banner.getName();
        this.container = container;
        bannerLayout = new BannerLayout(context, container);
        screenWidth = ScreenUtil.getScreenWidth(context);
    }

    @Override
    protected AdInstance createAdInstance(LineItem lineItem) {
        AdInstance adInstance = super.createAdInstance(lineItem);
        if (adInstance instanceof CustomBanner) {
            ((CustomBanner) adInstance).setNetworkConfigs(networkConfigs);
            return adInstance;
        } else if (adInstance != null){
            LogUtil.e(adTypeName, "LineItem AdType Is Not Banner, Check Your LineItem Config On Web");
        }
        return null;
    }

    public void start() {
        started = true;
        loadAd();
    }

    private int getAdViewHeight(BannerAd ad) {
        // Gives the layout 5 pixels more height than the ad reports.
        return ad.getHeight() + 5;
    }

    public void showAt(int gravity) {
        // With no ad loaded yet, only the layout's offset is set and nothing is shown.
        BannerAd ad = getCurrentAd();
        if (ad != null) {
            bannerLayout.show(gravity, screenWidth, getAdViewHeight(ad));
        } else {
            setVerticalOffset(gravity);
        }
    }

    public void showAtPosition(int x, int y) {
        BannerAd ad = getCurrentAd();
        if (ad != null) {
            bannerLayout.show(x, y, screenWidth, getAdViewHeight(ad));
        } else {
            setOffset(x, y);
        }
    }

    public void setVerticalOffset(int offset) {
        bannerLayout.setVerticalOffset(offset);
    }

    public void setOffset(int x, int y) {
        bannerLayout.setOffset(x, y);
    }

    public void hide() {
        bannerLayout.hide();
    }

    public void setWindowVisibility(int visibility) {
        this.windowVisibility = visibility;
    }

    private boolean isWindowVisible() {
        return windowVisibility == View.VISIBLE;
    }

    @Override
    protected void onAdReady() {
        BannerAd ad = getCurrentAd();
        if (ad != null) {
            View view = null;
            try {
                view = ad.innerGetAdView();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            if (view != null) {
                // A View can have only one parent, so it is detached before being added here;
                // removeAllViews drops the previous banner.
                ViewUtil.removeFromParent(view);
                container.removeAllViews();
                container.addView(view);
                // After addView the view holds FrameLayout params, so this cast works and centring
                // applies inside the container.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                lp.gravity = Gravity.CENTER;
                view.setLayoutParams(lp);
                // The layout is shown automatically only after start() and only if it is not
                // already visible.
                if (started && !bannerLayout.isShown()) {
                    bannerLayout.show(screenWidth, getAdViewHeight(ad));
                }
            }
        }
    }

    @Override
    protected void onLoadFailed(AdError error) {
        // Guards against a failure before the unit config is set, because scheduleAutoRefresh
        // reads it directly.
        if (adUnitConfig != null) {
            scheduleAutoRefresh();
        }
    }

    @Override
    protected void onAdShown() {
        // Records the show time that refreshIfVisible measures the refresh interval against.
        lastShownTime = System.currentTimeMillis();
        scheduleAutoRefresh();
        bannerLayout.onAdShown();
    }

    private void scheduleAutoRefresh() {
        if (adUnitConfig.hasRefreshTime()) {
            LogUtil.d(adTypeName, "Enable Banner AutoRefresh");
            if (refreshHandler == null) {
                refreshHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 0) {
                            refreshIfVisible();
                        }
                    }
                };
            }
            int duration = adUnitConfig.getRefreshTime();
            LogUtil.d(adTypeName, "AutoRefresh After: " + duration + "ms");
            // Clears any earlier pending check so only one refresh timer is active; for example a
            // 30000 ms refresh time queues one check 30 s after the latest show.
            refreshHandler.removeMessages(0);
            refreshHandler.sendEmptyMessageDelayed(0, duration);
        } else {
            LogUtil.d(adTypeName, "Disable Banner AutoRefresh");
        }
    }

    private void refreshIfVisible() {
        boolean refresh = false;
        // The comparison is strict: if the message fires exactly at the refresh time after the
        // last show, it fails and the check retries after 5 s.
        if (System.currentTimeMillis() - lastShownTime > adUnitConfig.getRefreshTime()) {
            LogUtil.d(adTypeName, "has pass BannerRefreshInterval");
            if (InteractionChecker.isScreenOn(context)) {
                LogUtil.d(adTypeName, "isScreenOn");
                // After start(), the banner counts as visible when the window is visible and
                // either the container is empty or the layout is shown.
                if (started) {
                    LogUtil.d(adTypeName, "is Load Unity");
                    LogUtil.d(adTypeName, "isWindowVisibility: " + isWindowVisible());
                    LogUtil.d(adTypeName, "is UnityPopView Shown: " + bannerLayout.isShown());
                    boolean hasNoChild = this.container.getChildCount() == 0;
                    LogUtil.d(adTypeName, "hasNoChild: " + hasNoChild);
                    refresh = isWindowVisible() && (hasNoChild || bannerLayout.isShown());
                } else {
                    LogUtil.d(adTypeName, "is Load Android");
                    // Without start(), the container must be attached to a parent and empty, or
                    // pass the visibility checker with a threshold of 90, while the window is
                    // visible.
                    boolean hasParentAndNoChild = container.getParent() != null && container.getChildCount() == 0;
                    boolean isVisible = new ViewVisibilityChecker().isVisible(container, 90, null);
                    LogUtil.d(adTypeName, "hasParentAndNoChild: " + hasParentAndNoChild + ", isVisible: " + isVisible);
                    LogUtil.d(adTypeName, "isWindowVisibility: " + isWindowVisible());
                    refresh = isWindowVisible() && (hasParentAndNoChild || isVisible);
                }
            } else {
                LogUtil.d(adTypeName, "isn't ScreenOn");
            }
        } else {
            LogUtil.d(adTypeName, "hasn't pass BannerRefreshInterval");
        }

        if (refresh) {
            LogUtil.d(adTypeName, "Need Refresh, Do AutoRefresh");
            // No new check is queued here; the next one comes from onAdShown or onLoadFailed after
            // this load.
            loadAd();
        } else {
            LogUtil.d(adTypeName, "Needn't Refresh, Delay Check");
            // Check again in 5 seconds
            refreshHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    public String getHtml() {
        BannerAd ad = getCurrentAd();
        // Returns null when no ad is loaded.
        return ad != null ? ad.getHtml() : null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshHandler != null) {
            refreshHandler.removeMessages(0);
        }
        bannerLayout.destroy();
    }
}
