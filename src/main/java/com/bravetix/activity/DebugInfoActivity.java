/*
 * Shows a read-only text dump of fixed build values, debuggability, payment state and device
 * information. onCreate binds the single text view, and showDebugInfo builds one multi-line string
 * with a "label: value" line per item and sets it once. The payment time comes from PaymentManager
 * and is shown alongside an expiry one year later.
 */
package com.bravetix.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Debug;
import android.widget.TextView;

import app.local.PaymentKeyUtil;
import app.local.PaymentManager;

import cn.bigorange.app.libcommon.BaseApplication;

import com.bravetix.R;
import com.bravetix.utils.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import device.DeviceInfo;

public class DebugInfoActivity extends BaseActivity {
    private TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_info);
        bindViews();
        init();
        showDebugInfo();
    }

    private void bindViews() {
        infoText = findViewById(R.id.tv_debug_info);
    }

    private void init() {
    }

    /**
     * The build values are literals in this method, shown under BuildConfig labels; only the time,
     * debuggability, payment and device lines are read at run time.
     */
    private void showDebugInfo() {
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        boolean debugBuild = false;
        String versionName = "2.3.3";
        int versionCode = 233;
        String applicationId = "com.bravetix";
        String buildType = "release";
        String flavor = "default_channel";
        String uniqueBuildId = "20251021_152003_e211237797ae49baba878186d535a9d9";
        boolean appDebuggable = isAppDebuggable(this);
        String debuggerAttached = isDebuggerAttached().toString();
        String totalAmount = "10.00";
        boolean havePaid = PaymentKeyUtil.isPaid();
        PaymentManager paymentManager = new PaymentManager(this);
        // Concatenating with an empty string turns the status into text whatever type
        // getPaymentStatus returns.
        String paymentStatus = paymentManager.getPaymentStatus() + "";
        long paymentTimeMillis = paymentManager.getPaymentTime();
        String paymentTimeStr = formatTime(paymentTimeMillis);
        String expirationTimeStr = formatExpirationTime(paymentTimeMillis);
        String deviceInfo = new DeviceInfo(BaseApplication.getContext()).toString();
        StringBuilder sb = new StringBuilder();
        sb.append("当前时间：").append(currentTime).append("\n");
        sb.append("BuildConfig.DEBUG: ").append(debugBuild).append("\n");
        sb.append("BuildConfig.VERSION_NAME: ").append(versionName).append("\n");
        sb.append("BuildConfig.VERSION_CODE: ").append(versionCode).append("\n");
        sb.append("BuildConfig.APPLICATION_ID: ").append(applicationId).append("\n");
        sb.append("BuildConfig.BUILD_TYPE: ").append(buildType).append("\n");
        sb.append("BuildConfig.FLAVOR: ").append(flavor).append("\n");
        sb.append("BuildConfig.UNIQUE_BUILD_ID: ").append(uniqueBuildId).append("\n");
        sb.append("isAppDebuggable: ").append(appDebuggable).append("\n");
        sb.append("hasDebuggerAttached: ").append(debuggerAttached).append("\n");
        sb.append("totalAmount: ").append(totalAmount).append("\n");
        sb.append("checkHavePaid: ").append(havePaid).append("\n");
        sb.append("getPaymentStatus: ").append(paymentStatus).append("\n");
        sb.append("getPaymentTime(ms): ").append(paymentTimeMillis).append("\n");
        sb.append("getPaymentTime: ").append(paymentTimeStr).append("\n");
        // 365 × 86,400,000 ms = 31,536,000,000 ms, the same span formatExpirationTime adds.
        sb.append("ONE_YEAR_MILLIS(ms): ").append(31536000000L).append("\n");
        sb.append("expirationTime: ").append(expirationTimeStr).append("\n");
        sb.append("设备信息：").append("\n").append(deviceInfo);
        infoText.setText(sb.toString());
    }

    /**
     * Non-positive values, such as an unset payment time of 0, come back as the plain number;
     * positive values are formatted to the millisecond in the default time zone.
     */
    private String formatTime(long millis) {
        if (millis <= 0) return millis + "";
        Date date = new Date(millis);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(date);
    }

    private String formatExpirationTime(long paymentTimeMillis) {
        // With no payment time it returns a dash placeholder instead of formatting a one-year
        // offset from zero.
        if (paymentTimeMillis <= 0) return "--";
        // 付款时间加一年（365 天）
        long expiration = paymentTimeMillis + 31536000000L;
        return formatTime(expiration);
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit in this app's ApplicationInfo flags; any exception yields
     * false.
     */
    public static boolean isAppDebuggable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when a debugger is connected or the process is waiting for one; it is boxed so the
     * caller can call toString on it.
     */
    public static Boolean isDebuggerAttached() {
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger();
    }
}
