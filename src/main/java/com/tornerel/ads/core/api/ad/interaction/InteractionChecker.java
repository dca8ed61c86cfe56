/*
 * Reports whether the device is interactive, with its screen on for use; a context without a
 * PowerManager gives false.
 */
package com.tornerel.ads.core.api.ad.interaction;

import android.content.Context;
import android.os.PowerManager;

public class InteractionChecker {
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }
}
