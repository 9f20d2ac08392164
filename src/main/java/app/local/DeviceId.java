/*
 * Reads the platform ANDROID_ID setting through the application context, so the payment key code
 * can tie keys to one device.
 */
package app.local;

import android.annotation.SuppressLint;
import android.provider.Settings;

import cn.bigorange.app.libcommon.BaseApplication;

public class DeviceId {

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        return Settings.Secure.getString(BaseApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
