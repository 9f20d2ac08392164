// Stand-in for the splash ad SDK (com.qq.e): no ad is ever served. fetchAdOnly() and showAd() report
// onNoAD to the listener on the main thread.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    // 无广告可展示
    private static final int NO_AD = 5004;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SplashADListener listener;
    private LoadAdParams loadAdParams;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void setLoadAdParams(LoadAdParams loadAdParams) {
        this.loadAdParams = loadAdParams;
    }

    public void fetchAdOnly() {
        reportNoAd();
    }

    public void showAd(ViewGroup container) {
        reportNoAd();
    }

    private void reportNoAd() {
        mainHandler.post(() -> listener.onNoAD(new AdError(NO_AD, "no ad to show")));
    }
}
