/*
 * Measures how much of a view is on screen and checks it against a percentage and an optional
 * minimum in pixels.
 */
package com.tornerel.ads.core.internal.util.visibility;

import android.graphics.Rect;
import android.view.View;

public class ViewVisibilityChecker {
    private final Rect visibleRect = new Rect();

    /**
     * True when the view is shown and at least minPercent of its area, and at least minVisiblePx
     * pixels of it when given, are on screen.
     */
    public boolean isVisible(View view, int minPercent, Integer minVisiblePx) {
        if (view == null || !view.isShown() || !view.getGlobalVisibleRect(visibleRect)) {
            return false;
        }
        long visibleArea = (long) visibleRect.width() * visibleRect.height();
        long totalArea = (long) view.getWidth() * view.getHeight();
        // A view of zero size never counts as visible.
        if (totalArea <= 0 || (minVisiblePx != null && visibleArea < minVisiblePx)) {
            return false;
        }
        // Compares in whole numbers as longs: a 100 x 50 view with 60 x 50 visible gives 3000 *
        // 100 = 300000 against 50 * 5000 = 250000 for minPercent 50, so it counts as visible.
        return visibleArea * 100 >= minPercent * totalArea;
    }
}
