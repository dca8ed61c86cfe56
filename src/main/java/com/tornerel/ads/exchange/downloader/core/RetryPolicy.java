/*
 * Holds an immutable retry count that is set once at construction and only read afterwards.
 */
package com.tornerel.ads.exchange.downloader.core;

/**
 * How many times a failed download is tried again.
 */
public class RetryPolicy {
    private final int retryCount;

    public RetryPolicy(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
