/*
 * Downloads an advertised APK into the app's external files folder, then opens the system
 * installer and reports each stage through one shared DownloadListener. A process-wide singleton
 * keeps a map from target file path to download id, which stops the same file from being requested
 * twice while it is in flight. Entries leave the map on completion or failure. init must run
 * before download because it supplies the context. Once the installer starts, a package receiver
 * waits for the added package and reports install success.
 */
package com.tornerel.ads.exchange.inner.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.tornerel.ads.exchange.downloader.DownloaderManager;
import com.tornerel.ads.exchange.downloader.core.DownloadRequest;
import com.tornerel.ads.exchange.downloader.core.DownloadStatusListener;
import com.tornerel.ads.exchange.stats.EventReporter;
import com.tornerel.ads.exchange.utils.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

public class DownloadHelper {
    private Context context;
    /**
     * A single listener is shared by all downloads, so setting a new one redirects callbacks of
     * downloads already in progress.
     */
    private DownloadListener listener;
    private boolean initialized;
    private DownloadManager downloadManager;
    private static DownloadHelper instance;
    /**
     * Keys are absolute file paths and values are the ids returned by the downloader. A key's
     * presence means a download to that path is in flight.
     */
    private HashMap<String, Long> downloadIds;
    private BroadcastReceiver packageReceiver;
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkDownloads();
        }
    };

    public static DownloadHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }
        return instance;
    }

    private DownloadHelper() {
        downloadIds = new HashMap<>();
    }

    public void init(Context context) {
        // Only the first call takes effect. The application context is stored so the singleton
        // does not hold on to an Activity.
        if (!initialized) {
            this.context = context.getApplicationContext();
            initialized = true;
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void download(String url, String fileName) {
        // The file name decides identity. Two URLs saved under the same name share one map entry,
        // while the same URL under different names downloads twice.
        File file = new File(context.getExternalFilesDir("adxdownload"), fileName);
        String filePath = file.getAbsolutePath();
        // A path already in the map is reported as downloading and no new request is made.
        if (downloadIds.containsKey(filePath)) {
            if (listener != null)
                listener.onDownloading();
            return;
        } else {
            // An existing file that the package manager can read as an archive is installed
            // directly, without downloading. Otherwise any leftover file is deleted before a fresh
            // download.
            if (file.exists() && isValidApk(context, file)) {
                EventReporter.report(context, "dn_install_exist");
                install(filePath);
                return;
            } else {
                file.delete();
                Uri downloadUri = Uri.parse(url);
                Uri destinationUri = Uri.fromFile(file);
                DownloaderManager.getInstance().init(context);
                // The file path is stored as the request tag so the callbacks can find the map
                // entry to remove and the file to install.
                DownloadRequest request = new DownloadRequest(downloadUri)
                        .setDestinationUri(destinationUri)
                        .setPriority(DownloadRequest.Priority.LOW)
                        .setRetryPolicy(DownloaderManager.getInstance().getRetryPolicy())
                        .setTag(filePath)
                        .setStatusListener(new DownloadStatusListener() {
                            @Override
                            public void onProgress(DownloadRequest task, long totalBytes, long downloadedBytes, int progress) {
                                // intentional empty.
                            }

                            @Override
                            public void onDownloadComplete(DownloadRequest task) {
                                if (listener != null)
                                    listener.onDownloadSuccess();
                                String filePath = (String) task.getTag();
                                EventReporter.report(context, "dn_install_auto");
                                install(filePath);
                                // The entry is removed only after install is attempted, so the
                                // path stays marked as in flight during the install step.
                                downloadIds.remove(filePath);
                            }

                            @Override
                            public void onDownloadFailed(DownloadRequest task, int errorCode, String errorMessage) {
                                if (listener != null)
                                    listener.onDownloadFailed();
                                String filePath = (String) task.getTag();
                                downloadIds.remove(filePath);
                                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                // The map entry is added only after the request is queued. The callbacks rely on
                // the tag rather than on this id.
                int id = DownloaderManager.getInstance().getDownloader().add(request);
                downloadIds.put(filePath, (long) id);
                if (listener != null)
                    listener.onDownloadStart();
            }
        }
    }

    /**
     * Queries the system DownloadManager for each tracked id. Finished downloads are installed or
     * reported as failed, removed from the map, and the download receiver is unregistered. Paused,
     * pending and running downloads are left as they are.
     */
    private void checkDownloads() {
        Set<String> keys = downloadIds.keySet();
        for (String key : keys) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadIds.get(key));
            Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // install
                        if (listener != null)
                            listener.onDownloadSuccess();
                        install(key);
                        downloadIds.remove(key);
                        c.close();
                        context.unregisterReceiver(downloadReceiver);
                        break;
                    case DownloadManager.STATUS_FAILED:
                        if (listener != null)
                            listener.onDownloadFailed();
                        downloadIds.remove(key);
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                        c.close();
                        context.unregisterReceiver(downloadReceiver);
                        break;
                }
            }
        }
    }

    /**
     * On Android N and later the file is shared through a FileProvider content URI with read
     * permission granted, since file URIs may not be handed to other apps there; older versions
     * use a plain file URI. Any failure, including an unknown provider authority, is reported
     * through onInstallFailed with the exception class name.
     */
    private void install(String filePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = new File(filePath);
                Uri contentUri;
                try {
                    contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".msfileprovider", file);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
                    if (listener != null)
                        listener.onInstallFailed(e.getClass().toString());
                    return;
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(new File(filePath)),
                        "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
            if (listener != null)
                listener.onInstallStart();
            // The receiver is registered only after the installer activity starts, so install
            // success is detected later through the package-added broadcast.
            registerPackageReceiver();
        } catch (Exception e) {
            if (listener != null)
                listener.onInstallFailed(e.getClass().toString());
        }
    }

    /**
     * A file counts as valid when getPackageArchiveInfo returns info for it. A null result or any
     * thrown Exception or Error counts as invalid, so an unreadable or partial file is fetched
     * again.
     */
    private boolean isValidApk(Context context, File file) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
            return packageInfo != null;
        } catch (Exception | Error e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reuses one receiver instance across installs and registers it on the application context for
     * package added and replaced broadcasts with the package scheme.
     */
    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        if (packageReceiver == null) {
            packageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only ACTION_PACKAGE_ADDED is acted on. Success is reported when the added
                    // package equals the listener's app name, or when no name is known, in which
                    // case any added package counts. The receiver then unregisters itself and is
                    // cleared.
                    if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                        String appName = listener != null ? listener.getAppName() : null;
                        if (appName != null && appName.equals(intent.getData().getSchemeSpecificPart())) {
                            LogUtil.debug("DownloadUtils", "name is " + appName);
                            if (listener != null)
                                listener.onInstallSuccess();
                            context.getApplicationContext().unregisterReceiver(packageReceiver);
                            packageReceiver = null;
                        } else {
                            if (TextUtils.isEmpty(appName)) {
                                if (listener != null)
                                    listener.onInstallSuccess();
                                context.getApplicationContext().unregisterReceiver(packageReceiver);
                                packageReceiver = null;
                            }
                        }
                    }
                }
            };
        }
        context.getApplicationContext().registerReceiver(packageReceiver, filter);
    }
}
