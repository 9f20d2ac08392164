/*
 * Robolectric tests for the seed, shake/vibrate, sound, speech, text size and timer settings
 * screens, driven through SettingsTestSupport. Each test seeds SharedPrefs, checks the restored
 * controls, and restores defaults, which changes only the controls. It then edits, submits, and
 * checks the saved keys and the single LiveEventBus event. releaseSounds frees the SoundPlayer
 * singleton after every test, so each test starts without loaded sounds.
 */
package com.bravetix;

import static com.bravetix.SettingsTestSupport.check;
import static com.bravetix.SettingsTestSupport.checked;
import static com.bravetix.SettingsTestSupport.events;
import static com.bravetix.SettingsTestSupport.open;
import static com.bravetix.SettingsTestSupport.submit;
import static com.bravetix.SettingsTestSupport.text;
import static com.bravetix.SettingsTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.local.SharedPrefs;
import util.SoundPlayer;

/**
 * The option screens: restore, "restore defaults" (controls only), change, save, event.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionScreensTest {

    @After
    public void releaseSounds() {
        SoundPlayer.getInstance().release();
    }

    /**
     * Returns the index-th child of the radio group. This assumes every child is a RadioButton in
     * display order.
     */
    private static RadioButton radio(SeedActivity a, int group, int index) {
        return (RadioButton) ((RadioGroup) a.findViewById(group)).getChildAt(index);
    }

    @Test
    public void seedOffersEverySourceAndSavesTheCheckedOne() {
        SharedPrefs.putValue("key_seed_source", 2);
        SettingsTestSupport.Events events = events("key_seed_source");
        SeedActivity a = open(SeedActivity.class);
        // sources 0-4 and the native generator
        assertEquals(6, ((RadioGroup) a.findViewById(R.id.rg_seed)).getChildCount());
        assertTrue(radio(a, R.id.rg_seed, 2).isChecked());
        a.defaultValueCLick(null);
        assertTrue(radio(a, R.id.rg_seed, 0).isChecked());
        // Restoring defaults checked source 0 on screen but saved nothing, so the stored value is
        // still 2.
        assertEquals(2, SharedPrefs.getInt("key_seed_source", -1));

        // Checking the sixth child, index 5, saves 5, so the stored value matches the child index.
        radio(a, R.id.rg_seed, 5).setChecked(true);
        submit(a);
        assertEquals(5, SharedPrefs.getInt("key_seed_source", -1));
        assertTrue(a.isFinishing());
        assertEquals(1, events.count());
    }

    @Test
    public void shockShakeRestoresDefaultsAndSaves() {
        SharedPrefs.putValue("checkbox_click", false);
        SettingsTestSupport.Events events = events("key_shock_shake");
        ShockShakeActivity a = open(ShockShakeActivity.class);
        // Only checkbox_click was stored. Shake on and shock-when-click off are what the screen
        // shows for keys never stored.
        assertFalse(checked(a, R.id.checkbox_click));
        assertTrue(checked(a, R.id.checkbox_shake));
        assertFalse(checked(a, R.id.checkbox_shock_when_click));

        a.defaultValueCLick(null);
        assertTrue(checked(a, R.id.checkbox_click));
        check(a, R.id.checkbox_shake, false);
        check(a, R.id.checkbox_shock_when_click, true);
        submit(a);
        assertTrue(SharedPrefs.getBoolean("checkbox_click", false));
        assertFalse(SharedPrefs.getBoolean("checkbox_shake", true));
        // checkbox_shock_when_shake was never touched here yet saves true, so submit writes the
        // value of every control.
        assertTrue(SharedPrefs.getBoolean("checkbox_shock_when_shake", false));
        assertTrue(SharedPrefs.getBoolean("checkbox_shock_when_click", false));
        assertEquals(1, events.count());
    }

    @Test
    public void soundPlaysTheTappedToneAndSaves() {
        SharedPrefs.putValue("checkbox_sound_open", false);
        SharedPrefs.putValue("radio_sound_index", 1);
        SettingsTestSupport.Events events = events("key_sound");
        SoundPlayer.getInstance().init(RuntimeEnvironment.getApplication());
        SoundActivity a = open(SoundActivity.class);
        RadioGroup group = a.findViewById(R.id.rg_sound);
        assertFalse(checked(a, R.id.checkbox_sound_open));
        assertEquals(View.GONE, a.findViewById(R.id.cl_sound_container).getVisibility());
        assertTrue(((RadioButton) group.getChildAt(1)).isChecked());
        // The private pool is read by reflection so that Robolectric can report which sound
        // resources were played.
        SoundPool pool = ReflectionHelpers.getField(SoundPlayer.getInstance(), "soundPool");
        // restoring the selection plays nothing
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.sound_2));

        check(a, R.id.checkbox_sound_open, true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.cl_sound_container).getVisibility());
        View tone = group.getChildAt(3);
        // The tone is marked pressed before the click, as a finger would leave it. The fourth
        // tone, sound_4, must play, while the restored second tone still has not.
        tone.setPressed(true);
        tone.performClick();
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sound_4));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.sound_2));

        // the main screen released the sounds: the preview loads them again
        SoundPlayer.getInstance().release();
        tone = group.getChildAt(2);
        tone.setPressed(true);
        tone.performClick();
        // The pool is read again after the click, since the preview had to load the sounds again
        // after the release. It must have played sound_3 for child 2.
        pool = ReflectionHelpers.getField(SoundPlayer.getInstance(), "soundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sound_3));

        submit(a);
        assertTrue(SharedPrefs.getBoolean("checkbox_sound_open", false));
        // The last tapped child, index 2, is the one saved.
        assertEquals(2, SharedPrefs.getInt("radio_sound_index", -1));
        assertEquals(1, events.count());
    }

    @Test
    public void speechShowsRateAndPitchAndSaves() {
        SharedPrefs.putValue("speech_rate_int", 100);
        SettingsTestSupport.Events events = events("key_speech");
        SpeechActivity a = open(SpeechActivity.class);
        // Stored rate 100 shows as 2.0x, the same as pitch progress 100 further down. The default
        // rate restores to progress 48.
        assertEquals("2.0x", text(a, R.id.tv_speech_rate_label));
        assertEquals("1.0x", text(a, R.id.tv_speech_pitch_label));

        a.defaultValueCLick(null);
        assertEquals(48, ((SeekBar) a.findViewById(R.id.sb_speech_rate)).getProgress());
        ((SeekBar) a.findViewById(R.id.sb_speech_pitch)).setProgress(100);
        assertEquals("2.0x", text(a, R.id.tv_speech_pitch_label));
        check(a, R.id.switch_speech_open, true);
        submit(a);
        assertTrue(SharedPrefs.getBoolean("checkbox_speech_open", false));
        assertEquals(48, SharedPrefs.getInt("speech_rate_int", -1));
        assertEquals(100, SharedPrefs.getInt("speech_pitch_int", -1));
        assertEquals(1, events.count());
    }

    @Test
    public void textSizeRunsFrom12ToTheMaximumAndSaves() {
        SharedPrefs.putValue("max_text_size", 60);
        SettingsTestSupport.Events events = events("key_text_size");
        TextSizeActivity a = open(TextSizeActivity.class);
        SeekBar bar = a.findViewById(R.id.sb_text_size_progress);
        assertEquals("60", text(a, R.id.tv_text_size_progress));
        // The bar runs 0 to 100 for sizes from 12 upward: size 60 is progress 48, the default 112
        // is progress 100, and progress 0 shows 12.
        assertEquals(48, bar.getProgress());
        assertEquals(100, bar.getMax());

        a.defaultValueCLick(null);
        assertEquals("112", text(a, R.id.tv_text_size_progress));
        bar.setProgress(0);
        assertEquals("12", text(a, R.id.tv_text_size_progress));
        check(a, R.id.switch_zoom_text, false);
        submit(a);
        assertEquals(12, SharedPrefs.getInt("max_text_size", -1));
        assertFalse(SharedPrefs.getBoolean("checkbox_zoom_textsize", true));
        assertEquals(1, events.count());
    }

    @Test
    public void timerRejectsAnIntervalOutOfRangeAndSaves() {
        SharedPrefs.putValue("timer_interval", 30);
        SharedPrefs.putValue("checkbox_timer_open", true);
        SettingsTestSupport.Events events = events("key_timer");
        TimerActivity a = open(TimerActivity.class);
        assertEquals("30", text(a, R.id.et_interval));
        assertTrue(checked(a, R.id.switch_timer_open));
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_timer_open).getVisibility());

        a.defaultValueCLick(null);
        // The looper is idled after restoring defaults, before the interval text and the hidden
        // row are checked.
        SettingsTestSupport.idle();
        assertEquals("5", text(a, R.id.et_interval));
        assertEquals(View.GONE, a.findViewById(R.id.fl_timer_open).getVisibility());

        // the input filter keeps typing in 1-600; the save checks the range again on its own
        ((EditText) a.findViewById(R.id.et_interval)).setFilters(new InputFilter[0]);
        // With the input filter removed, 601 reaches the save. The save rejects it with the range
        // toast, keeps 30 and leaves the screen open.
        type(a, R.id.et_interval, "601");
        submit(a);
        assertEquals("定时器的时间间隔范围是 1-600 秒", ShadowToast.getTextOfLatestToast());
        assertEquals(30, SharedPrefs.getInt("timer_interval", -1));
        assertFalse(a.isFinishing());

        // An interval of only a space saves 5 instead of failing.
        type(a, R.id.et_interval, " ");
        check(a, R.id.switch_countdown, false);
        submit(a);
        assertEquals(5, SharedPrefs.getInt("timer_interval", -1));
        assertFalse(SharedPrefs.getBoolean("checkbox_timer_open", true));
        // Both timer flags save false: the reset had turned the timer switch off, and the
        // countdown switch was turned off explicitly.
        assertFalse(SharedPrefs.getBoolean("checkbox_timer_open_display_countdown", true));
        assertEquals(1, events.count());
    }
}
