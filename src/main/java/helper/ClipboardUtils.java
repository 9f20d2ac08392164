/*
 * Puts text on the system clipboard as plain text labelled "text". It uses
 * BaseApplication.getContext(), so no activity is needed.
 */
package helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import cn.bigorange.app.libcommon.BaseApplication;

/**
 * 剪贴板工具
 */
public class ClipboardUtils {

    public static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) BaseApplication.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
