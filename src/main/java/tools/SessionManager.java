package tools;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import cn.bigorange.app.libcommon.BaseApplication;

/**
 * 应用在后台停留一段时间后回到前台时，打开启动页（isFromBackground=true）
 */
public class SessionManager {

    static final long BACKGROUND_TIMEOUT_MILLIS = 5 * 60 * 1000;

    private static Application registered;
    private static int startedCount;
    private static long backgroundSince;

    public static void check() {
        Application application = (Application) BaseApplication.getContext();
        if (registered != application) {
            registered = application;
            startedCount = 1;
            backgroundSince = 0;
            application.registerActivityLifecycleCallbacks(new Callbacks());
            return;
        }
        if (startedCount == 1 && backgroundSince > 0
                && SystemClock.elapsedRealtime() - backgroundSince >= BACKGROUND_TIMEOUT_MILLIS) {
            backgroundSince = 0;
            Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            intent.putExtra("isFromBackground", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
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
