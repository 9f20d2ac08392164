/*
 * Appends one entry per report to crash.log in the app's internal files directory. Each entry is a
 * "====" line with a timestamp, then one "key: value" line per extra, then the stack trace.
 */
package tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import cn.bigorange.app.libcommon.BaseApplication;

/**
 * 异常报告：追加到应用文件目录下的崩溃日志
 */
public class CrashReporter {

    static final String LOG_FILE = "crash.log";

    /**
     * Synchronized so that two threads in this process cannot interleave their entries.
     */
    public static synchronized void report(Throwable throwable, Map<String, String> extras) {
        File file = new File(BaseApplication.getContext().getFilesDir(), LOG_FILE);
        // The FileWriter opens in append mode. try-with-resources closes the writer even if
        // printing fails.
        try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
            writer.println("==== " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
            if (extras != null) {
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    writer.println(entry.getKey() + ": " + entry.getValue());
                }
            }
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            LogUtils.error("CrashReporter", "写入崩溃日志失败", e);
        }
    }
}
