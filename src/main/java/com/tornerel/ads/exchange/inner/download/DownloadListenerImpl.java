/*
 * Bridges the download and install stages to the ad's tracking. Each stage sends the matching
 * tracker URLs from the ad data, writes a debug log and reports a named event, and download start
 * also shows a short toast. Both constructor arguments are required. Only getAppName checks for
 * null ad data, returning an empty string, which makes the install receiver treat any added
 * package as success.
 */
package com.tornerel.ads.exchange.inner.download;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.tornerel.ads.exchange.inner.vast.TrackerSender;
import com.tornerel.ads.exchange.inner.vast.util.ListUtils;
import com.tornerel.ads.exchange.ms.MsAdData;
import com.tornerel.ads.exchange.stats.EventReporter;
import com.tornerel.ads.exchange.utils.LogUtil;

public class DownloadListenerImpl implements DownloadListener {
    private Context context;
    private MsAdData adData;

    public DownloadListenerImpl(@NonNull Context context, @NonNull MsAdData adData) {
        this.context = context;
        this.adData = adData;
    }

    @Override
    public String getAppName() {
        return adData != null ? adData.getAppPackageName() : "";
    }

    @Override
    public void onDownloadStart() {
        TrackerSender.sendUrls(context, ListUtils.toList(adData.getDownloadStartUrls()));
        LogUtil.debug("MSDownloadListenerImpl", "onDownloaded: 下载开始");
        Toast.makeText(context, "下载开始", Toast.LENGTH_SHORT).show();
        EventReporter.report(context, "dn_download_start");
    }

    @Override
    public void onDownloading() {
        // Called when the same file path is already downloading; no tracker URLs are sent for it.
        LogUtil.debug("MSDownloadListenerImpl", "onDownloaded: 已经在下载");
        EventReporter.report(context, "dn_download_downloading");
    }

    @Override
    public void onDownloadSuccess() {
        TrackerSender.sendUrls(context, ListUtils.toList(adData.getDownloadSuccessUrls()));
        LogUtil.debug("MSDownloadListenerImpl", "onDownloaded: 下载完成");
        EventReporter.report(context, "dn_download_success");
    }

    @Override
    public void onInstallStart() {
        TrackerSender.sendUrls(context, ListUtils.toList(adData.getInstallStartUrls()));
        LogUtil.debug("MSDownloadListenerImpl", "onInstallStart: 开始安装");
    }

    @Override
    public void onInstallSuccess() {
        TrackerSender.sendUrls(context, ListUtils.toList(adData.getInstallSuccessUrls()));
        EventReporter.report(context, "dn_install_success");
    }

    @Override
    public void onInstallFailed(String reason) {
        // reason is the exception class name passed by the install step.
        EventReporter.report(context, "dn_install_failed", reason);
    }

    @Override
    public void onDownloadFailed() {
        LogUtil.debug("MSDownloadListenerImpl", "onDownloadFailed: 下载失败");
        EventReporter.report(context, "dn_download_failed");
    }
}
