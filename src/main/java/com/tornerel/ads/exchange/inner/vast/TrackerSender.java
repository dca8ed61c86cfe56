/*
 * Fires tracking URLs as plain GET requests off the main thread. Each call starts one new thread
 * that walks its list in order. Responses are only logged and never retried.
 */
package com.tornerel.ads.exchange.inner.vast;

import android.content.Context;

import com.tornerel.ads.exchange.utils.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class TrackerSender {
    /**
     * GETs each URL on a thread of its own; failures are logged.
     */
    public static void sendUrls(Context context, final List<String> urls) {
        // A null or empty list returns before any thread is created.
        if (urls == null || urls.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    try {
                        // An HttpURLConnection defaults to GET, and getResponseCode is what
                        // actually sends the request and waits for the answer.
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        LogUtil.debug("TrackerSender", url + " answered " + connection.getResponseCode());
                        connection.disconnect();
                    } catch (Exception e) {
                        LogUtil.debug("TrackerSender", url + " failed: " + e);
                    }
                }
            }
        }).start();
    }

    /**
     * Sends a VAST ad's impression URLs.
     */
    public static void sendImpressions(Context context, List<String> urls) {
        sendUrls(context, urls);
    }
}
