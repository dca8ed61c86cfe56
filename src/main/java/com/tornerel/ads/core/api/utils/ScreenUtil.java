/*
 * Reads the display's width in pixels from the context's resources.
 */
package com.tornerel.ads.core.api.utils;

import android.content.Context;

public class ScreenUtil {
    /**
     * Display width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
