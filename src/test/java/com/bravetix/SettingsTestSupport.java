package com.bravetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Shared steps of the settings screens' tests: open a screen, let layout and animations run,
 * press the title's text button, and count the LiveEventBus posts of one key.
 */
final class SettingsTestSupport {

    private SettingsTestSupport() {
    }

    static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    /** Runs posted work, layout passes and running animations. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void submit(Activity activity) {
        activity.findViewById(R.id.ctv_sub_text).performClick();
        idle();
    }

    /** Collects what is posted to key until {@link Events#close()}. */
    static Events events(String key) {
        return new Events(key);
    }

    static final class Events implements Observer<Object> {
        final List<Object> received = new ArrayList<>();
        private final String key;

        Events(String key) {
            this.key = key;
            LiveEventBus.get(key).observeForever(this);
        }

        @Override
        public void onChanged(Object o) {
            received.add(o);
        }

        int count() {
            idle();
            LiveEventBus.get(key).removeObserver(this);
            return received.size();
        }
    }
}
