/*
 * Reads this app's version code and name from the PackageManager, and turns a missing package into
 * 0 or an empty string so callers never see the exception.
 */
package appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用版本信息
 */
public class AppUtils {

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for no extra package details; a NameNotFoundException becomes null,
            // which both getters map to their defaults.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 版本号（versionCode），取不到时为 0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 版本名称（versionName），取不到时为空串
     */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
