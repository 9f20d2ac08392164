/*
 * Tests DownloadService against Robolectric's DownloadManager and PackageManager shadows. setUp
 * gives the installed app one known signature. startDownload runs one start command carrying the
 * apk URL and reads back the request it queued. finishDownload then plays the download manager's
 * part: it writes the file, registers archive info for it, marks the request successful and
 * broadcasts ACTION_DOWNLOAD_COMPLETE. An install intent must follow only for an archive of the
 * same package with the same signer.
 */
package com.bravetix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private static final String URL = "https://config.vendor.example/app.apk";
    /**
     * Only equality with the archive's signer matters for this value.
     */
    private static final Signature APP_SIGNER = new Signature("0a0b0c");

    private Application app;
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This changes the PackageInfo that the shadow package manager returns for the app, so the
        // service reads APP_SIGNER as the installed app's signer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.bravetix").signatures =
                new Signature[]{APP_SIGNER};
    }

    private DownloadManager.Request startDownload() {
        Intent intent = new Intent(app, DownloadService.class).putExtra("apkUrl", URL);
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        downloads = shadowOf((DownloadManager) service.getSystemService(Context.DOWNLOAD_SERVICE));
        // The last request is the one just queued; otherSignerOrPackageIsNotInstalled queues two,
        // so its second call reads index 1.
        return downloads.getRequest(downloads.getRequestCount() - 1); // ids count from 0
    }

    /** Completes the queued download with an archive of package pkg signed by signer. */
    private String finishDownload(String pkg, Signature signer) throws Exception {
        DownloadManager.Request request = startDownload();
        // The file goes to the path the service chose as its destination, as
        // queuesApkDownloadIntoAppDownloadFolder checks. One byte is enough, since the archive
        // info comes from the shadow and not from parsing the file.
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "com.bravetix.apk");
        Files.write(apk.toPath(), new byte[]{1});
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = new Signature[]{signer};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloads.getRequestCount() - 1L));
        // The broadcast is delivered through the main looper, so idle lets the service's receiver
        // run before the caller checks for an install intent.
        shadowOf(Looper.getMainLooper()).idle();
        return apk.getAbsolutePath();
    }

    @Test
    public void queuesApkDownloadIntoAppDownloadFolder() {
        ShadowDownloadManager.ShadowRequest request = shadowOf(startDownload());
        assertEquals(1, downloads.getRequestCount());
        assertEquals(URL, request.getUri().toString());
        assertEquals("application/vnd.android.package-archive", request.getMimeType());
        File dest = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "com.bravetix.apk");
        assertEquals(dest.getAbsolutePath(), request.getDestination().getPath());
    }

    @Test
    public void finishedApkOfThisAppAndSignerGoesToInstaller() throws Exception {
        finishDownload("com.bravetix", APP_SIGNER);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The install intent carries a FileProvider content URI rather than a file path, and
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read it.
        assertEquals("content://com.bravetix.fileprovider/apk_download/com.bravetix.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void otherSignerOrPackageIsNotInstalled() throws Exception {
        // Each case is followed by its own empty check, so a single install intent from either
        // case fails the test.
        finishDownload("com.bravetix", new Signature("ffff"));
        assertNull(shadowOf(app).getNextStartedActivity());
        finishDownload("com.other.app", APP_SIGNER);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
