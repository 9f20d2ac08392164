/*
 * Thin wrappers over android.util.Log, one per level, each taking a tag and a message. The error
 * overload with three arguments also logs the stack trace of the throwable.
 */
package tools;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
