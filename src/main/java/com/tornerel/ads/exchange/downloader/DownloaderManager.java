/*
 * Holds one Downloader and one RetryPolicy for the whole process, with the instance created lazily
 * under a lock.
 */
package com.tornerel.ads.exchange.downloader;

import android.content.Context;

import com.tornerel.ads.exchange.downloader.core.Downloader;
import com.tornerel.ads.exchange.downloader.core.RetryPolicy;

/**
 * The SDK's one downloader and the retry policy its downloads take.
 */
public class DownloaderManager {
    private static DownloaderManager instance;
    private Downloader downloader;
    private RetryPolicy retryPolicy;

    public static synchronized DownloaderManager getInstance() {
        if (instance == null) {
            instance = new DownloaderManager();
        }
        return instance;
    }

    /**
     * Creates both on the first call only, and later calls keep them; before init, both getters
     * give null.
     */
    public synchronized void init(Context context) {
        if (downloader == null) {
            downloader = new Downloader();
            retryPolicy = new RetryPolicy(2);
        }
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public Downloader getDownloader() {
        return downloader;
    }
}
