/*
 * Downloads an update APK through the system DownloadManager and installs it once the download
 * finishes. A start intent carrying an "apkUrl" extra registers a completion receiver (once per
 * service instance), shows a toast and enqueues the download to "<package name>.apk" in the app's
 * external Downloads directory. When the completion broadcast reports success, the receiver
 * rebuilds that same path and checks that the archive has this app's package name and signatures.
 * Only then does it prepare and launch the install. onDestroy unregisters the receiver and drops
 * pending toast posts.
 */
package com.bravetix.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bravetix.R;

import app.local.StringUtils;
import app.local.ToastUtils;

import java.io.File;
import java.util.Arrays;

import tools.ApkFileHelper;
import tools.ApkFileUtils;
import tools.ApkInstaller;
import tools.DownloadHelper;
import tools.LogUtils;

/**
 * Description : DownloadService
 */

public class DownloadService extends Service {
    /**
     * Bound to the main looper so posted toasts run on the UI thread; onDestroy sets it to null,
     * and both users recreate it when null.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null means not registered; it is created on the first non-null start and unregistered in
     * onDestroy.
     */
    private DownloadCompleteReceiver downloadCompleteReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns null, so clients cannot bind to it.
        return null;
    }

    /**
     * The destination file name must stay identical to the one the receiver rebuilds, because the
     * receiver reconstructs the path instead of reading it from the download record.
     */
    public void downloadApk(String url) {
        // For a package named com.bravetix this yields "com.bravetix.apk".
        String apkName = getPackageName() + ".apk";
        ApkFileHelper.prepareApkFile(this, apkName);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(getResources().getString(R.string.app_main_name) + " 【新版本】 ");
        request.setDescription(" 升级更新 ... ");
        // setRequiresDeviceIdle and setRequiresCharging exist only from API 24, so older releases
        // skip them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setRequiresDeviceIdle(false);
            request.setRequiresCharging(false);
        }
        // Tags the download as an Android package archive so the system treats the file as an
        // installable APK.
        request.setMimeType("application/vnd.android.package-archive");
        request.allowScanningByMediaScanner();
        // 设置是否在状态栏显示下载通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 设置文件存放路径
        request.setDestinationUri(Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName)));
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned download id is not kept; the receiver works only from the id carried by
        // each completion broadcast.
        downloadManager.enqueue(request);
    }

    /**
     * Returns true only when the file parses as a package, its package name equals this app's, it
     * carries at least one signature, and the installed app's signature array equals it element by
     * element in the same order. Any other case, including the app's own info not being found,
     * returns false.
     */
    private static boolean hasSameSigner(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || !context.getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals also requires the same length, so an archive with one extra or
            // reordered signature fails.
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }




    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy prevents a leaked-receiver error; nulling the field
        // lets a later start register again.
        if (downloadCompleteReceiver != null) {
            unregisterReceiver(downloadCompleteReceiver);
            downloadCompleteReceiver = null;
        }

        if (handler != null) {
            // Removes queued toast runnables so none run after the service is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts nothing.
        if (null == intent) {
            return START_STICKY_COMPATIBILITY;
        }

        // Registered only once per instance, so repeated starts share one receiver, and each
        // completion broadcast it receives is handled separately.
        if (downloadCompleteReceiver == null) {
            downloadCompleteReceiver = new DownloadCompleteReceiver();
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            registerReceiver(downloadCompleteReceiver, intentFilter);
        }

        String apkUrl = intent.getStringExtra("apkUrl");
        // A missing or blank URL leaves the receiver registered but enqueues nothing.
        if (StringUtils.isNotBlank(apkUrl)) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showLong("顶部通知栏正在下载中...");
                }
            });
            // Initialized with the application context, which outlives this service, before the
            // download is enqueued.
            DownloadHelper.init(getApplicationContext());
            downloadApk(apkUrl);
        }

        // Returns the base Service result rather than a chosen restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Non-static inner class, so it uses the service's getSystemService, getPackageName and
     * handler directly.
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            //检测下载完成的广播
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                //获取下载任务的编号
                long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadApkId);
                Cursor cursor = null;
                // Any exception here is logged and reported; the cursor is still closed in finally.
                try{
                    DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    cursor = downloadManager.query(query);
                    // Only the first row is read. A download that is not successful falls through
                    // silently, with no toast or log.
                    if (null != cursor && cursor.moveToFirst()) {
                        //判断文件是否下载成功
                        if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                            // Must match the name and directory used in downloadApk, or the
                            // signature check and install target a different file.
                            String apkName = getPackageName() + ".apk";
                            File apkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);
                            String apkPath = apkFile.getAbsolutePath();
                            if (StringUtils.isNotBlank(apkPath)) {
                                if (handler == null) {
                                    handler = new Handler(Looper.getMainLooper());
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShort("下载完成");
                                    }
                                });
                                LogUtils.info("DownloadFinishReceiver", apkPath);
                                // The package-name and signature check runs before anything
                                // touches the file. On mismatch the method returns without
                                // installing, and the finally block still closes the cursor.
                                if (!hasSameSigner(context, apkPath)) {
                                    LogUtils.warn("DownloadFinishReceiver", "apk package or signature mismatch");
                                    return;
                                }
                                // Preparation runs before the installer is launched on the same
                                // path.
                                ApkFileUtils.prepareForInstall(apkPath);
                                ApkInstaller.install(context, apkPath, false);
                            } else {
                                LogUtils.warn("DownloadFinishReceiver", "apkPath is null");
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error("DownloadFinishReceiver", "update not installed", e);
                    // Called directly rather than through the handler, because a receiver
                    // registered without a Handler already runs on the main thread.
                    ToastUtils.showShort("更新安装失败");
                } finally {
                    if (null != cursor) {
                        try {
                            // A close failure is swallowed so it cannot replace an exception
                            // already being handled.
                            cursor.close();
                        } catch (Exception e) {
                            // nothing to do
                        }
                    }
                }
            }
        }
    }
}
