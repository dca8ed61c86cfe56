/*
 * Told when a view shows and when it hides.
 */
package com.tornerel.ads.exchange;

public interface ImpressionListener {
    /**
     * The view shows; true the first time it does.
     */
    void onImpression(boolean receiveImpressionThisSession);

    void onHide();
}
