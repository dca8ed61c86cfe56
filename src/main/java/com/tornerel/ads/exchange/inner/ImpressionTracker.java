/*
 * Polls a view's visibility from the main looper and turns changes into listener calls. One
 * Runnable keeps the state between runs and reposts itself every 1000 ms. Each trackView call
 * therefore starts its own loop, and only a detach ends it.
 */
package com.tornerel.ads.exchange.inner;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.tornerel.ads.core.internal.util.visibility.ViewVisibilityChecker;
import com.tornerel.ads.exchange.ImpressionListener;

/**
 * Checks a view about once a second on the main thread and tells when it shows and hides.
 */
public class ImpressionTracker {
    private final Handler handler;

    public ImpressionTracker(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /**
     * The first show gives onImpression(true), a hide onHide(), a show after that
     * onImpression(false). Checking stops once the view has left its window.
     */
    public void trackView(final View view, final ImpressionListener listener) {
        handler.post(new Runnable() {
            private final ViewVisibilityChecker checker = new ViewVisibilityChecker();
            // attached means the view has been in a window at least once; shown means it was
            // visible on the previous check; impressed means an impression has already been
            // reported.
            private boolean attached, shown, impressed;

            @Override
            public void run() {
                if (view.isAttachedToWindow()) {
                    attached = true;
                } else if (attached) {
                    return;
                }
                boolean visible = checker.isVisible(view, 50, null);
                if (visible && !shown) {
                    listener.onImpression(!impressed);
                    impressed = true;
                } else if (!visible && shown) {
                    listener.onHide();
                }
                // shown is updated on every run, so callbacks fire only on changes and a view that
                // stays visible is reported once.
                shown = visible;
                handler.postDelayed(this, 1000);
            }
        });
    }
}
