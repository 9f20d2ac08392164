/*
 * Starts the system installer for an APK file, building the file URI to suit the API level.
 */
package tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 打开系统安装程序安装下载的安装包（Android 7.0 起经 FileProvider 提供 content:// 地址）
 */
public class ApkInstaller {

    public static void install(Context context, String apkPath, boolean returnResult) {
        File apk = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, returnResult);
        // NEW_TASK is needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
