/*
 * Formats an event and an optional detail into one debug log line. The one-argument form passes a
 * null detail, which logs the event alone. For example, report(ctx, "click", "x") logs "click: x".
 */
package com.tornerel.ads.exchange.stats;

import android.content.Context;

import com.tornerel.ads.exchange.utils.LogUtil;

/**
 * Reports the SDK's events. No stats server is named, so they go to the log.
 */
public class EventReporter {
    public static void report(Context context, String event) {
        report(context, event, null);
    }

    public static void report(Context context, String event, String detail) {
        LogUtil.debug("EventReporter", detail == null ? event : event + ": " + detail);
    }
}
