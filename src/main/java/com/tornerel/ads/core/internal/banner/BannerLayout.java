/*
 * Keeps the banner's placement, either a gravity or an x, y offset, and shows the container in one
 * PopupWindow that it creates once and reuses. The show methods that take a placement store it
 * first and then share show(width, height). hide and destroy dismiss the popup; destroy also drops
 * it, so the next show builds a new one.
 */
package com.tornerel.ads.core.internal.banner;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.tornerel.ads.core.api.utils.ViewUtil;

/**
 * Shows the banner container in a PopupWindow over the activity (the Unity path; the context is
 * the activity), at a gravity or at an offset from its top-left corner, in pixels.
 */
public class BannerLayout {
    private final Context context;
    private final FrameLayout container;
    private PopupWindow popupWindow;
    private int gravity = Gravity.BOTTOM;
    private int offsetX, offsetY;
    private boolean useOffset;

    public BannerLayout(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
    }

    public void show(int gravity, int width, int height) {
        setVerticalOffset(gravity);
        show(width, height);
    }

    public void show(int x, int y, int width, int height) {
        setOffset(x, y);
        show(width, height);
    }

    /**
     * Shows the container at the placement set last.
     */
    public void show(int width, int height) {
        // A popup that is already showing is dismissed first, so the new size and placement apply
        // when it is shown again.
        if (popupWindow == null) {
            popupWindow = new PopupWindow();
        } else if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // On the Android path the app has put the container in its own layout until now
        ViewUtil.removeFromParent(container);
        // A view can have only one parent, so the container must be out of the app's layout before
        // it becomes the popup's content.
        popupWindow.setContentView(container);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        // The context must be an Activity; its decor view ties the popup to the activity's window.
        View anchor = ((Activity) context).getWindow().getDecorView();
        if (useOffset) {
            // Offsets count from the top-left corner, so x 0, y 100 puts the banner 100 px below
            // the top; when a gravity is used, both offsets are 0.
            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, offsetX, offsetY);
        } else {
            popupWindow.showAtLocation(anchor, gravity, 0, 0);
        }
    }

    /**
     * Takes the gravity that the next show places the banner at.
     */
    public void setVerticalOffset(int gravity) {
        this.gravity = gravity;
        // Clears an earlier setOffset so that the gravity applies on the next show; setOffset does
        // the reverse.
        useOffset = false;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        useOffset = true;
    }

    public void hide() {
        if (isShown()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShown() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void onAdShown() {
        if (isShown()) {
            // Asks the showing popup to update its window; nothing happens while it is hidden.
            popupWindow.update();
        }
    }

    public void destroy() {
        hide();
        popupWindow = null;
    }
}
