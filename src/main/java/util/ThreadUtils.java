/*
 * A lazily created singleton that runs submitted Runnables one at a time, in order, on a single
 * background thread.
 */
package util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程：按提交顺序逐个执行任务（数据库写入等）
 */
public class ThreadUtils {
    /**
     * volatile is what makes the double-checked locking below work, so no thread can see a
     * half-built instance.
     */
    private static volatile ThreadUtils instance;

    /**
     * The thread is a daemon, so it does not keep the JVM alive. If a task throws, the executor
     * replaces the thread and later tasks still run.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ThreadUtils");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadUtils() {
    }

    public static ThreadUtils getInstance() {
        if (instance == null) {
            synchronized (ThreadUtils.class) {
                if (instance == null) {
                    instance = new ThreadUtils();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
