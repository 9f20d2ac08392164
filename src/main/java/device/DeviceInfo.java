/*
 * Collects app and device details for a readable report. The constructor reads the package name,
 * the version name and code from AppUtils, and the screen size once. toString reads the brand,
 * manufacturer, model, OS release, API level and default locale again on every call. The result
 * has one "label：value" line per field, joined by newlines, with no newline after the final
 * version line.
 */
package device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

import appinfo.AppUtils;

/**
 * 设备与应用信息，toString() 为可读的报告（随反馈提交，也在调试页显示）
 */
public class DeviceInfo {
    private final String packageName;
    private final String versionName;
    private final int versionCode;
    private final String screen;

    public DeviceInfo(Context context) {
        packageName = context.getPackageName();
        versionName = AppUtils.getVersionName(context);
        versionCode = AppUtils.getVersionCode(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: a display 1080 pixels wide and 2340 high at 440 dpi gives "1080x2340 (440dpi)".
        // The size is taken when the object is built, so a later rotation is not reflected.
        screen = dm.widthPixels + "x" + dm.heightPixels + " (" + dm.densityDpi + "dpi)";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("品牌：").append(Build.BRAND).append("\n");
        sb.append("制造商：").append(Build.MANUFACTURER).append("\n");
        sb.append("型号：").append(Build.MODEL).append("\n");
        sb.append("系统版本：Android ").append(Build.VERSION.RELEASE)
                .append(" (API ").append(Build.VERSION.SDK_INT).append(")").append("\n");
        sb.append("屏幕：").append(screen).append("\n");
        sb.append("语言：").append(Locale.getDefault().toString()).append("\n");
        sb.append("应用包名：").append(packageName).append("\n");
        sb.append("应用版本：").append(versionName).append(" (").append(versionCode).append(")");
        return sb.toString();
    }
}
