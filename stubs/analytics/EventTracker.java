// Stand-in for an analytics service: init() only marks the service as started (nothing is collected or sent).
package analytics;

import android.util.Log;

public class EventTracker {
    private static volatile boolean initialized = false;

    public static void init() {
        if (!initialized) {
            initialized = true;
            Log.i("EventTracker", "analytics started");
        }
    }
}
