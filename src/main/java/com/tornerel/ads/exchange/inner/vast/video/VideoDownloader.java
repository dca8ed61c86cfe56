/*
 * Caches one video per URL in the app's cache directory. download checks that file first and
 * queues a request with the shared downloader only when the file is missing. The request's
 * completion and failure both report to the Callback. getVideoFile is the one place the path is
 * built, so anything that reads the file later uses the same name.
 */
package com.tornerel.ads.exchange.inner.vast.video;

import android.content.Context;
import android.net.Uri;

import com.tornerel.ads.exchange.downloader.DownloaderManager;
import com.tornerel.ads.exchange.downloader.core.DownloadRequest;
import com.tornerel.ads.exchange.downloader.core.DownloadStatusListener;

import java.io.File;

/**
 * Fetches a video ad's file into the app's cache dir.
 */
public class VideoDownloader {
    public interface Callback {
        void onComplete(boolean success);
    }

    /**
     * Where the video of this URL is kept.
     */
    public static File getVideoFile(Context context, String url) {
        // The name is the hex of the URL's hashCode; for example, a hashCode of 255 gives
        // "video_ff".
        return new File(context.getCacheDir(), "video_" + Integer.toHexString(url.hashCode()));
    }

    /**
     * Calls back on the main thread; a file already there counts as done.
     */
    public static void download(Context context, String url, final Callback callback) {
        File file = getVideoFile(context, url);
        if (file.exists()) {
            callback.onComplete(true);
            return;
        }
        // init is called on every download, before the manager's retry policy and downloader are
        // read.
        DownloaderManager.getInstance().init(context);
        // The destination is the cache file itself, so a finished download is found by the
        // exists() check on the next call.
        DownloadRequest request = new DownloadRequest(Uri.parse(url))
                .setDestinationUri(Uri.fromFile(file))
                .setRetryPolicy(DownloaderManager.getInstance().getRetryPolicy())
                .setStatusListener(new DownloadStatusListener() {
                    @Override
                    public void onProgress(DownloadRequest task, long totalBytes, long downloadedBytes, int progress) {
                    }

                    @Override
                    public void onDownloadComplete(DownloadRequest task) {
                        callback.onComplete(true);
                    }

                    @Override
                    public void onDownloadFailed(DownloadRequest task, int errorCode, String errorMessage) {
                        callback.onComplete(false);
                    }
                });
        DownloaderManager.getInstance().getDownloader().add(request);
    }
}
