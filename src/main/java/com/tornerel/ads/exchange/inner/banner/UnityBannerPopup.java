/*
 * Shows a banner ad in a PopupWindow over an Activity, held as a process-wide singleton. init must
 * be called with an Activity context and a banner ad before show or hide, because it sets the
 * handler, context and ad, and the context is later cast to Activity. show takes dp coordinates,
 * builds or reuses the popup at the ad's size, copies the decor view's system UI flags and drops
 * the popup from the root view. hide keeps the popup but makes the ad view gone and the window
 * untouchable.
 */
package com.tornerel.ads.exchange.inner.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.tornerel.ads.exchange.ExchangeBannerAd;
import com.tornerel.ads.exchange.utils.DensityUtils;
import com.tornerel.ads.exchange.utils.LogUtil;

public class UnityBannerPopup {
    private final String tag = "UnityBanner";
    private Context context;
    private ExchangeBannerAd bannerAd;
    private Handler handler;
    private PopupWindow popupWindow;
    private int posX, posY;
    /**
     * -1 means the popup is placed at explicit dp coordinates; any other value is handed to
     * BannerPopupHelper as an anchoring mode.
     */
    private int anchorMode;
    private static UnityBannerPopup instance;

    private UnityBannerPopup() {
        anchorMode = -1;
    }

    public static UnityBannerPopup getInstance() {
        if (instance == null) {
            synchronized (UnityBannerPopup.class) {
                if (instance == null)
                    instance = new UnityBannerPopup();
            }
        }
        return instance;
    }

    public void init(Context context, ExchangeBannerAd bannerAd) {
        this.context = context;
        this.bannerAd = bannerAd;
        // The Handler binds to the looper of the thread that first calls init, and later posts
        // from hide and updatePosition run on that thread.
        if (handler == null)
            handler = new Handler();
    }

    public void show(int x, int y) {
        LogUtil.debug(tag, "show position");
        setPosition(x, y);
        configurePopup();
        showAtAnchor();
    }

    public void hide() {
        LogUtil.debug(tag, "hide Unity");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bannerAd != null && popupWindow != null) {
                    bannerAd.getAdView().setVisibility(View.GONE);
                    popupWindow.setTouchable(false);
                    popupWindow.update();
                }
            }
        });
    }

    /**
     * Resets the anchor mode to explicit coordinates and, if the popup is already showing,
     * repositions it through a handler post.
     */
    private void setPosition(int x, int y) {
        anchorMode = -1;
        posX = x;
        posY = y;
        updatePosition();
    }

    private void configurePopup() {
        if (popupWindow == null)
            popupWindow = new PopupWindow();
        popupWindow.setWidth(DensityUtils.dp2px(context, bannerAd.getAdSize().getWidth()));
        popupWindow.setHeight(DensityUtils.dp2px(context, bannerAd.getAdSize().getHeight()));
        popupWindow.setContentView(bannerAd.getAdView());
        // The popup content gets the same system UI visibility flags as the Activity's decor view,
        // so both windows use matching fullscreen and navigation settings.
        int flag = ((Activity) context).getWindow().getDecorView().getSystemUiVisibility();
        popupWindow.getContentView().setSystemUiVisibility(flag);
        BannerPopupHelper.setWindowLayoutType(popupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        bannerAd.getAdView().setVisibility(View.VISIBLE);
        popupWindow.setTouchable(true);
        popupWindow.update();
    }

    private void showAtAnchor() {
        final View anchor = ((Activity) context).getWindow().getDecorView().getRootView();
        Point p = calculateLocation(anchor);
        popupWindow.showAsDropDown(anchor, p.x, p.y);
    }

    private void updatePosition() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && popupWindow.isShowing()) {
                    View anchor = ((Activity) context).getWindow().getDecorView().getRootView();
                    Point p = calculateLocation(anchor);
                    popupWindow.update(anchor, p.x, p.y, popupWindow.getWidth(), popupWindow.getHeight());
                }
            }
        });
    }

    private Point calculateLocation(View anchor) {
        if (anchorMode == -1) {
            int x = DensityUtils.dp2px(context, posX);
            // showAsDropDown offsets from the anchor's bottom edge, so the root view height is
            // subtracted to measure y from the top. For example, posY of 100 dp at density 2 on a
            // 1920 px tall root gives y = 200 - 1920 = -1720.
            int y = DensityUtils.dp2px(context, posY) - anchor.getHeight();
            return new Point(x, y);
        } else {
            int w = DensityUtils.dp2px(context, bannerAd.getAdSize().getWidth());
            int h = DensityUtils.dp2px(context, bannerAd.getAdSize().getHeight());
            int x = BannerPopupHelper.calculateX(anchorMode, w, anchor.getWidth());
            int y = BannerPopupHelper.calculateY(anchorMode, h, anchor.getHeight());
            return new Point(x, y);
        }
    }
}
