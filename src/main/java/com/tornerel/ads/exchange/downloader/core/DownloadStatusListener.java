/*
 * Callbacks for one download's progress and result.
 */
package com.tornerel.ads.exchange.downloader.core;

/**
 * A download's progress and end, told on the main thread.
 */
public interface DownloadStatusListener {
    /**
     * progress runs from 0 to 100; totalBytes is -1 when the server sends no length, and progress
     * then stays 0.
     */
    void onProgress(DownloadRequest task, long totalBytes, long downloadedBytes, int progress);

    void onDownloadComplete(DownloadRequest task);

    void onDownloadFailed(DownloadRequest task, int errorCode, String errorMessage);
}
