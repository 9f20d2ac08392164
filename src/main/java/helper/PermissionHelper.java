/*
 * checkPermissions runs the callback at once when no permission is missing. Otherwise it requests
 * the missing ones with REQUEST_CODE. The activity must pass its permission result to
 * handlePermissionsResult, which runs the callback only if every requested permission was granted.
 */
package helper;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：已授予全部所需权限时执行回调，否则先申请缺少的权限
 */
public class PermissionHelper {

    /**
     * Results are matched on this code, so results that carry any other code are ignored.
     */
    public static final int REQUEST_CODE = 1001;

    /** 需要运行时申请的权限；当前应用没有需要申请的权限 */
    private static final String[] PERMISSIONS = {};

    public interface OnPermissionsGrantedListener {
        void onPermissionsGranted();
    }

    public static void checkPermissions(Activity activity, OnPermissionsGrantedListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // PERMISSIONS is empty, so nothing is ever missing and the callback always runs right
        // away.
        if (missing.isEmpty()) {
            listener.onPermissionsGranted();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public static void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                               Activity activity, OnPermissionsGrantedListener listener) {
        // An empty result array is treated as not granted, and the callback is skipped.
        if (requestCode != REQUEST_CODE || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        listener.onPermissionsGranted();
    }
}
