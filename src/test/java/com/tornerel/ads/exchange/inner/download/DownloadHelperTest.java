/*
 * Robolectric tests that drive ad clicks through AdCacheManager.handleClick against a local
 * TestServer that serves the APK and counts hits on each tracking URL. Each test builds the ad
 * from JSON pointing every URL at that server, then checks which tracking URLs were hit, how often
 * events were logged under the EventReporter tag, the downloaded file, and the install intent that
 * was started. setUp clears the DownloadHelper singleton before each test, and tearDown stops the
 * server.
 */
package com.tornerel.ads.exchange.inner.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.tornerel.ads.TestServer;
import com.tornerel.ads.exchange.downloader.DownloaderManager;
import com.tornerel.ads.exchange.inner.AdCacheManager;
import com.tornerel.ads.exchange.ms.MsAdData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    private TestServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
        // Each test has a new app, and DownloadHelper keeps the first context it is given
        Field instance = DownloadHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The first null is the receiver, since the field is static, so the next getInstance-style
        // call must build a helper bound to this test's application.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MsAdData downloadAd(String apkPath) throws Exception {
        return MsAdData.fromJson(new JSONObject().put("app_package_name", "com.example.game")
                .put("download_url", server.url(apkPath))
                .put("download_start_urls", new JSONArray().put(server.url("/start")))
                .put("download_success_urls", new JSONArray().put(server.url("/done")))
                .put("install_start_urls", new JSONArray().put(server.url("/install")))
                .put("install_success_urls", new JSONArray().put(server.url("/installed"))));
    }

    private static int reported(String event) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventReporter")) {
            // Only exact message matches count, so each event name gives a precise count.
            count += item.msg.equals(event) ? 1 : 0;
        }
        return count;
    }

    private Intent nextInstall() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // With the stub FileProvider, the authority comes straight from the argument, so this
        // checks the authority DownloadHelper passes.
        assertEquals(app.getPackageName() + ".msfileprovider", intent.getData().getAuthority());
        return intent;
    }

    @Test
    public void clickDownloadsThenInstallsTheApk() throws Exception {
        server.serve("/game.apk", new byte[] {'P', 'K', 3, 4});
        MsAdData ad = downloadAd("/game.apk");
        AdCacheManager.handleClick(app, ad);
        // A second click while the first download runs must not start another: one downloading
        // event, one start hit.
        AdCacheManager.handleClick(app, ad);
        assertEquals(1, reported("dn_download_downloading"));
        assertEquals(1, server.await("/start", 1));
        assertEquals(1, server.await("/install", 1));
        assertEquals(1, server.hits("/done"));
        // The file is named after the package, so it is com.example.game.apk, and its four bytes
        // match the body served above.
        File apk = new File(app.getExternalFilesDir("adxdownload"), "com.example.game.apk");
        assertEquals(4, apk.length());
        nextInstall();

        // The package-added broadcast for the ad's package is what must trigger the
        // install-success URL.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        assertEquals(1, server.await("/installed", 1));

        // With a valid APK there, a click installs it at once
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), new PackageInfo());
        AdCacheManager.handleClick(app, ad);
        assertEquals(1, reported("dn_install_exist"));
        nextInstall();
        // Still one request for the APK, so the install from the existing file fetched nothing.
        assertEquals(1, server.hits("/game.apk"));
    }

    @Test
    public void failedDownloadIsRetriedThenReported() throws Exception {
        AdCacheManager.handleClick(app, downloadAd("/missing.apk"));
        // One first try plus every retry; with a retry count of 2 the server should see 3
        // requests.
        int attempts = 1 + DownloaderManager.getInstance().getRetryPolicy().getRetryCount();
        assertEquals(attempts, server.await("/missing.apk", attempts));
        // The failure is reported asynchronously, so wait for it before asserting it happened
        // exactly once.
        TestServer.idleUntil(() -> reported("dn_download_failed") > 0);
        assertEquals(1, reported("dn_download_failed"));
        assertEquals(0, server.hits("/done"));
    }
}
