/*
 * Decides what a click on an exchange ad does. A non-empty download URL always wins over a landing
 * URL, and an ad with neither does nothing. A download click prepares the shared DownloadHelper,
 * gives it a listener bound to this ad, and then starts the download.
 */
package com.tornerel.ads.exchange.inner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tornerel.ads.exchange.inner.download.DownloadHelper;
import com.tornerel.ads.exchange.inner.download.DownloadListenerImpl;
import com.tornerel.ads.exchange.ms.MsAdData;

public class AdCacheManager {
    /**
     * A download ad downloads and installs its APK; any other ad opens its landing page.
     */
    public static void handleClick(Context context, MsAdData adData) {
        if (!TextUtils.isEmpty(adData.getDownloadUrl())) {
            DownloadHelper downloadHelper = DownloadHelper.getInstance();
            // init and setListener run before download, so the shared helper reports this
            // download's steps to this ad's listener; the saved file name is the package name plus
            // ".apk".
            downloadHelper.init(context);
            downloadHelper.setListener(new DownloadListenerImpl(context, adData));
            downloadHelper.download(adData.getDownloadUrl(), adData.getAppPackageName() + ".apk");
        } else if (!TextUtils.isEmpty(adData.getLandingUrl())) {
            // NEW_TASK is needed because the context passed in need not be an Activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adData.getLandingUrl()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
