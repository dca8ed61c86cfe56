/*
 * Callbacks along a download ad's path, from the download start to the install result; only an
 * install failure carries a reason.
 */
package com.tornerel.ads.exchange.inner.download;

/**
 * Hears each step of a download ad's download and install.
 */
public interface DownloadListener {
    /**
     * The package name whose install counts as this ad's.
     */
    String getAppName();

    void onDownloadStart();

    void onDownloading();

    void onDownloadSuccess();

    void onDownloadFailed();

    void onInstallStart();

    void onInstallSuccess();

    void onInstallFailed(String reason);
}
