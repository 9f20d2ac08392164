package tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 下载前删除旧的同名安装包，避免 DownloadManager 改名保存
 */
public class ApkFileHelper {

    /**
     * Uses the app's external Downloads directory and does nothing when that directory is null. A
     * failed delete is only logged, and the method returns normally.
     */
    public static void prepareApkFile(Context context, String apkName) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) return;
        File old = new File(dir, apkName);
        if (old.exists() && !old.delete()) {
            LogUtils.warn("ApkFileHelper", "cannot delete " + old.getAbsolutePath());
        }
    }
}
