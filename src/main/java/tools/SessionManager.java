/*
 * Counts started activities through lifecycle callbacks and records elapsedRealtime when the count
 * falls to zero. check() relaunches the launcher activity with isFromBackground=true when three
 * things hold: exactly one activity is started, the app has gone to the background at some point,
 * and at least five minutes have passed since then. check resets backgroundSince, so one
 * background period causes at most one relaunch. register zeroes both counters, so it must run
 * before any activity starts.
 */
package tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import cn.bigorange.app.libcommon.BaseApplication;

/**
 * 应用在后台停留一段时间后回到前台时，打开启动页（isFromBackground=true）
 */
public class SessionManager {

    /**
     * 5 × 60 × 1000 = 300000 ms, which is five minutes.
     */
    static final long BACKGROUND_TIMEOUT_MILLIS = 5 * 60 * 1000;

    private static int startedCount;
    private static long backgroundSince;

    /**
     * 应用启动时登记，开始统计可见的页面
     */
    public static void register(Application application) {
        startedCount = 0;
        backgroundSince = 0;
        application.registerActivityLifecycleCallbacks(new Callbacks());
    }

    public static void check() {
        // Example: if the app went to the background at 1,000,000 ms and check runs at 1,300,000
        // ms, the difference is 300000 and it relaunches. At 1,299,999 ms nothing happens, and
        // backgroundSince is kept.
        if (startedCount == 1 && backgroundSince > 0
                && SystemClock.elapsedRealtime() - backgroundSince >= BACKGROUND_TIMEOUT_MILLIS) {
            backgroundSince = 0;
            Context context = BaseApplication.getContext();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.putExtra("isFromBackground", true);
            // NEW_TASK is required because the intent is started from the application context, not
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            if (startedCount == 0) {
                // elapsedRealtime keeps counting during deep sleep, so time with the screen off
                // counts toward the timeout.
                backgroundSince = SystemClock.elapsedRealtime();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
