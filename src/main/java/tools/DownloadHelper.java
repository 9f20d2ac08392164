/*
 * Keeps the application context, not the caller's, so no activity stays referenced. It also
 * creates the external Downloads directory when it is missing. A null directory skips this, and
 * the result of mkdirs is not checked.
 */
package tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 下载准备：保存应用 Context，并确保下载目录存在
 */
public class DownloadHelper {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }
}
