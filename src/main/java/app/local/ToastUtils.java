/*
 * Shows toasts from any thread while keeping only the newest one visible. Both show methods go
 * through runOnMain and cancel the toast held in lastToast before showing a new one, so rapid
 * calls replace each other instead of queueing.
 */
package app.local;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.bigorange.app.libcommon.BaseApplication;

import java.lang.ref.WeakReference;

public class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so this field does not keep a shown toast alive. It is read and written only
     * inside runnables that run on the main thread.
     */
    private static WeakReference<Toast> lastToast = null;

    private static void runOnMain(Runnable runnable){
        // On the main thread the runnable runs at once. From any other thread it is posted, so the
        // show call returns before the toast appears.
        if (Looper.myLooper() == Looper.getMainLooper()){
            runnable.run();
        }else {
            mainHandler.post(runnable);
        }
    }

    public static void showLong(final String text){
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (lastToast != null) {
                    // A reference that has been collected yields null, which is skipped.
                    Toast toast = lastToast.get();
                    if (toast != null) {
                        toast.cancel();
                    }
                    lastToast = null;
                }
                // Uses the application context, so no Activity is needed.
                Toast toast = Toast.makeText(BaseApplication.getContext(), text, Toast.LENGTH_LONG);
                toast.show();
                lastToast = new WeakReference<>(toast);
            }
        });

    }

    public static void showShort(final String text){
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Same replacement logic as showLong, with the short duration.
                if (lastToast != null) {
                    Toast toast = lastToast.get();
                    if (toast != null) {
                        toast.cancel();
                    }
                    lastToast = null;
                }
                Toast toast = Toast.makeText(BaseApplication.getContext(), text, Toast.LENGTH_SHORT);
                toast.show();
                lastToast = new WeakReference<>(toast);
            }

        });
    }
}
