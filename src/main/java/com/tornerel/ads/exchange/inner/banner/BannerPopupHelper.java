/*
 * Computes popup offsets from a placement mode: mode % 3 picks the column and mode < 3 picks the
 * top row.
 */
package com.tornerel.ads.exchange.inner.banner;

import android.widget.PopupWindow;

/**
 * Places a banner popup shown below a full-screen anchor. Modes 0, 1, 2 are top left, center and
 * right; 3, 4, 5 bottom left, center and right.
 */
public class BannerPopupHelper {
    public static void setWindowLayoutType(PopupWindow popupWindow, int layoutType) {
        popupWindow.setWindowLayoutType(layoutType);
    }

    public static int calculateX(int mode, int width, int anchorWidth) {
        // Example: mode 4, width 300, anchor width 1080 gives 4 % 3 = 1, so x = (1080 - 300) / 2 =
        // 390.
        switch (mode % 3) {
            case 0:
                return 0;
            case 1:
                return (anchorWidth - width) / 2;
            default:
                return anchorWidth - width;
        }
    }

    /**
     * Negative: up from the anchor's bottom edge.
     */
    public static int calculateY(int mode, int height, int anchorHeight) {
        // Top rows rise by the anchor's full height; bottom rows rise by the popup's own height,
        // so a popup of height 150 gets -150.
        return mode < 3 ? -anchorHeight : -height;
    }
}
