/*
 * A static list of activities. clear finishes every one that is not already finishing, then
 * empties the list. It loops over a copy because finish can lead to remove() changing the list.
 * The list holds strong references and has no locking.
 */
package tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的页面栈：BaseActivity 创建时加入、销毁时移除，clear 关闭全部页面
 */
public class ActivityStack {

    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        // Duplicates are not checked, so an activity added twice stays until it is removed twice.
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static void clear() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
