/*
 * Closes streams and disconnects a connection without throwing.
 */
package tools;

import java.io.Closeable;
import java.net.HttpURLConnection;

/**
 * 关闭流并断开连接
 */
public class IoUtils {

    /**
     * 依次关闭每个非空的流/读取器，最后断开连接
     */
    public static void closeAll(HttpURLConnection connection, Closeable... closeables) {
        if (closeables != null) {
            for (Closeable closeable : closeables) {
                if (closeable == null) continue;
                try {
                    // Each close is wrapped in its own try, so one failing stream does not stop
                    // the others or the disconnect.
                    closeable.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        // The disconnect runs last, after all the streams are closed. A null connection is
        // skipped.
        if (connection != null) {
            connection.disconnect();
        }
    }
}
