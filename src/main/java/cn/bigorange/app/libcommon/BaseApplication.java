/*
 * Stores the application context in a static field during onCreate, so getContext returns null
 * until that has run.
 */
package cn.bigorange.app.libcommon;

import android.app.Application;
import android.content.Context;

/**
 * 保存应用上下文，供各工具类使用
 */
public class BaseApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
