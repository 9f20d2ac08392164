/*
 * Opens a fixed URL through any app that handles a VIEW intent. If startActivity throws, for
 * example when no such app exists, it shows a short toast instead.
 */
package device;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.local.ToastUtils;

/**
 * 打开客服联系页（开发者网站，与“关于”页中的链接相同）
 */
public class Launcher {
    private static final String SERVICE_URL = "https://www.vendor.example";

    public static void open(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SERVICE_URL)));
        } catch (Exception e) {
            ToastUtils.showShort("未找到可以打开客服页面的应用");
        }
    }
}
