/*
 * Helpers for the settings tests that pair every step that triggers UI work with an idle of the
 * paused main looper, so views are read only after posted callbacks, layout and animations have
 * run. open builds and sets up the activity and then idles. submit, check and pickColor idle after
 * their clicks. type does not idle. Events subscribes to one LiveEventBus key when it is built and
 * unsubscribes in count, so it must be created before the action under test and counted once
 * afterwards.
 */
package com.bravetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.lifecycle.Observer;

import com.jaredrummler.android.colorpicker.ColorPickerView;

import com.jeremyliao.liveeventbus.LiveEventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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
        // idleFor moves the looper's clock forward by one second, so delayed messages due within
        // that second also run, not only messages that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void submit(Activity activity) {
        // findViewById gives null when the screen has no ctv_sub_text, and this line then throws a
        // NullPointerException.
        activity.findViewById(R.id.ctv_sub_text).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * No idle follows, so any work that a text watcher posts waits for the next idle, for example
     * the one inside submit.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    static void check(Activity activity, int id, boolean checked) {
        ((CompoundButton) activity.findViewById(id)).setChecked(checked);
        idle();
    }

    /** Taps the colour swatch, moves the picker to colour and presses its select button. */
    static void pickColor(Activity activity, int swatchId, int color) {
        activity.findViewById(swatchId).performClick();
        idle();
        // The latest dialog is taken to be the picker that the swatch opened; the cast throws if
        // that dialog is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ColorPickerView) dialog.findViewById(R.id.cpv_color_picker_view)).setColor(color, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Collects what is posted to key until {@link Events#count()}. */
    static Events events(String key) {
        return new Events(key);
    }

    static final class Events implements Observer<Object> {
        final List<Object> received = new ArrayList<>();
        private final String key;

        Events(String key) {
            this.key = key;
            // observeForever needs no lifecycle owner, so posts arrive even when no activity is
            // started; the observer stays registered until count removes it.
            LiveEventBus.get(key).observeForever(this);
        }

        @Override
        public void onChanged(Object o) {
            received.add(o);
        }

        int count() {
            // Idles first so that posts delivered through the main looper reach onChanged before
            // the size is read; after this call the list no longer grows.
            idle();
            LiveEventBus.get(key).removeObserver(this);
            return received.size();
        }
    }
}
