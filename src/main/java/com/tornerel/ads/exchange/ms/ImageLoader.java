/*
 * A blocking helper that fetches one URL and decodes the response into a Bitmap.
 */
package com.tornerel.ads.exchange.ms;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tornerel.ads.exchange.utils.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {
    /**
     * Fetches and decodes the image; null on failure. Blocks: call it off the main thread.
     */
    public static Bitmap loadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // try-with-resources closes the stream, and the finally block disconnects even when
            // the fetch or the decoding fails.
            try (InputStream input = connection.getInputStream()) {
                // decodeStream returns null for data it cannot decode, which reaches the caller
                // just like a failure.
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an error status thrown by getInputStream,
            // is logged and turned into null.
            LogUtil.debug("ImageLoader", "load " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
