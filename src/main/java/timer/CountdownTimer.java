/*
 * A repeating countdown driven by a Handler on the main looper and a single Runnable. start sets
 * the deadline from elapsedRealtime and posts tick at once. tick reports the time left and posts
 * itself again. At zero it calls onFinish and sets a new deadline. The cancelled flag is checked
 * at the start of every run.
 */
package timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 循环倒计时：每秒报告剩余时间，到零时 onFinish，然后重新开始，直到 cancel()
 */
public class CountdownTimer {
    private static final long TICK_MS = 1000L;

    private final long millisInFuture;
    private final CountdownListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTimeInFuture;
    /**
     * Starts as true, so a tick never runs before start().
     */
    private boolean cancelled = true;

    public CountdownTimer(long millisInFuture, CountdownListener listener) {
        this.millisInFuture = millisInFuture;
        this.listener = listener;
    }

    public void start() {
        // Removing any pending tick first means a restart never runs two tick chains.
        handler.removeCallbacks(tick);
        cancelled = false;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
    }

    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            long left = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (left <= 0) {
                listener.onFinish();
                // onFinish may call cancel(), and this second check keeps the next round from
                // starting in that case.
                if (cancelled) {
                    return;
                }
                // 下一轮从现在算起
                stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
                left = millisInFuture;
            }
            listener.onTick(left);
            // 对齐到整秒，最后一段不足一秒时按剩余时间等待
            long delay = left % TICK_MS == 0 ? TICK_MS : left % TICK_MS;
            handler.postDelayed(this, delay);
        }
    };
}
