/*
 * add numbers each request and runs download on a thread for it; download makes the attempts, and
 * copy writes the body and reports progress. Every listener call is posted to mainHandler, so
 * calls reach the listener on the main thread, after add has returned, in the order they were
 * posted.
 */
package com.tornerel.ads.exchange.downloader.core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads each request on a thread of its own into its destination file, trying again as its
 * retry policy says. The file appears only once complete.
 */
public class Downloader {
    /**
     * Ids start at 1 and grow atomically, so concurrent adds get distinct ids; the ids only name
     * the thread and go back to the caller.
     */
    private final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * Bound to the main looper, so the Downloader can be created on any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts the download and gives its id; the listener hears of it later, on the main thread.
     */
    public int add(final DownloadRequest request) {
        int id = nextId.getAndIncrement();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        }, "Downloader-" + id);
        thread.setPriority(request.priority.threadPriority);
        thread.start();
        return id;
    }

    private void download(final DownloadRequest request) {
        File file = new File(request.destinationUri.getPath());
        // Writing under a .part name keeps any partial body out of the destination file.
        File partFile = new File(file.getPath() + ".part");
        int errorCode = 0;
        String errorMessage = null;
        // Example: a retry count of 2 makes attempts 0, 1 and 2, three tries in all, with no pause
        // between them.
        for (int attempt = 0; attempt <= request.retryPolicy.getRetryCount(); attempt++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
                errorCode = connection.getResponseCode();
                errorMessage = connection.getResponseMessage();
                // A status other than 200 skips the body but keeps its code and message, so a last
                // failed try reports, say, 404 with its message; finally still disconnects.
                if (errorCode != HttpURLConnection.HTTP_OK) {
                    continue;
                }
                copy(request, connection, partFile);
                // A failed rename is handled like an I/O error: it is caught below, the code
                // becomes -1, and the next attempt starts over.
                if (!partFile.renameTo(file)) {
                    throw new IOException("can't write " + file);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.statusListener.onDownloadComplete(request);
                    }
                });
                // Success ends the loop, and finally disconnects before the method returns.
                return;
            } catch (IOException e) {
                // -1 marks a connection or file error, as opposed to an HTTP status.
                errorCode = -1;
                errorMessage = e.toString();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // Reached only when every attempt has failed; the leftover partial file is removed before
        // the failure is reported with the last attempt's code and message.
        partFile.delete();
        final int code = errorCode;
        final String message = errorMessage;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.statusListener.onDownloadFailed(request, code, message);
            }
        });
    }

    private void copy(final DownloadRequest request, HttpURLConnection connection, File partFile) throws IOException {
        // getContentLengthLong gives -1 when the length is unknown.
        final long totalBytes = connection.getContentLengthLong();
        long downloadedBytes = 0;
        int lastProgress = -1;
        // Creates the destination's directories before the file is opened.
        partFile.getParentFile().mkdirs();
        try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(partFile)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, read);
                downloadedBytes += read;
                // Example: 8192 of 200000 bytes gives 819200 / 200000 = 4; with an unknown length
                // the value stays 0. Only changes are posted, so a known length gives at most 101
                // progress calls.
                final int progress = totalBytes > 0 ? (int) (downloadedBytes * 100 / totalBytes) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    // Copies the count into a final variable for the posted Runnable, which runs
                    // later while the loop goes on.
                    final long downloaded = downloadedBytes;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.statusListener.onProgress(request, totalBytes, downloaded, progress);
                        }
                    });
                }
            }
        }
    }
}
