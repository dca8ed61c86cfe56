/*
 * A request is built from its source URI with chained setters and passed to Downloader.add, which
 * reads these package-private fields on its own thread.
 */
package com.tornerel.ads.exchange.downloader.core;

import android.net.Uri;

/**
 * One file to download: from where, to where, on which priority and how often to retry.
 */
public class DownloadRequest {
    /**
     * The download thread's priority.
     */
    public enum Priority {
        /**
         * Thread.MIN_PRIORITY, NORM_PRIORITY and MAX_PRIORITY are 1, 5 and 10; Downloader gives
         * the download thread the chosen one.
         */
        LOW(Thread.MIN_PRIORITY),
        NORMAL(Thread.NORM_PRIORITY),
        HIGH(Thread.MAX_PRIORITY);

        final int threadPriority;

        Priority(int threadPriority) {
            this.threadPriority = threadPriority;
        }
    }

    final Uri uri;
    /**
     * Required before add: the download writes to this path, and to a .part file beside it while
     * loading.
     */
    Uri destinationUri;
    Priority priority = Priority.NORMAL;
    /**
     * Downloader makes getRetryCount() + 1 tries; a request without setRetryPolicy uses a policy
     * built with 0.
     */
    RetryPolicy retryPolicy = new RetryPolicy(0);
    /**
     * Called for progress and for the result without a null check, so it must be set before add.
     */
    DownloadStatusListener statusListener;
    /**
     * Carried for the caller; Downloader never reads it.
     */
    private Object tag;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationUri(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListener statusListener) {
        this.statusListener = statusListener;
        return this;
    }

    public Object getTag() {
        return tag;
    }
}
