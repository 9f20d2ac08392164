/*
 * Robolectric tests for the filter, lucky-number, colour, dan and exclude settings screens, all
 * driven through SettingsTestSupport. Each test seeds SharedPrefs, opens the activity, checks the
 * restored controls, edits them, submits, and reads back the saved keys. events counts posts on
 * one LiveEventBus key, so every test expects exactly one event after the successful save and none
 * from failed saves. Bad input must show a toast, leave the stored values alone and keep the
 * screen open.
 */
package com.bravetix;

import static com.bravetix.SettingsTestSupport.check;
import static com.bravetix.SettingsTestSupport.checked;
import static com.bravetix.SettingsTestSupport.events;
import static com.bravetix.SettingsTestSupport.open;
import static com.bravetix.SettingsTestSupport.pickColor;
import static com.bravetix.SettingsTestSupport.submit;
import static com.bravetix.SettingsTestSupport.text;
import static com.bravetix.SettingsTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import app.local.SharedPrefs;

/**
 * The number-list and colour screens: restore, change, save, event; a bad number saves nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    @Test
    public void filterNumbersRestoresResetsAndSaves() {
        // Only the contain list and its switch are seeded, so the equal row starts hidden and
        // appears once its switch is turned on.
        SharedPrefs.putList("filter_numbers_contain", Arrays.asList(3, 15));
        SharedPrefs.putValue("checkbox_filter_numbers_contain_open", true);
        SettingsTestSupport.Events events = events("key_filter_numbers");
        FilterNumbersActivity a = open(FilterNumbersActivity.class);
        assertEquals("3,15", text(a, R.id.mFilterNumbersInputContain));
        assertTrue(checked(a, R.id.mFilterNumbersSwitchContain));
        assertEquals(View.GONE, a.findViewById(R.id.mLlFilterNumbersEqual).getVisibility());

        check(a, R.id.mFilterNumbersSwitchEqual, true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.mLlFilterNumbersEqual).getVisibility());
        // Restoring defaults turns the contain switch off but leaves the typed numbers in place.
        a.defaultValueCLick(null);
        assertFalse(checked(a, R.id.mFilterNumbersSwitchContain));
        assertEquals("3,15", text(a, R.id.mFilterNumbersInputContain));

        // A non-number in the list gives the named error toast. The saved contain flag stays true
        // and the screen stays open.
        type(a, R.id.mFilterNumbersInputContain, "3,abc");
        submit(a);
        assertEquals("【筛选数字 - 包含】输入错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPrefs.getBoolean("checkbox_filter_numbers_contain_open", false));
        assertFalse(a.isFinishing());

        type(a, R.id.mFilterNumbersInputContain, "");
        // The ideographic comma, with spaces around it, is accepted as a separator, so "7 、8"
        // saves as 7 and 8. The emptied contain input saves an empty list.
        type(a, R.id.mFilterNumbersInputEqual, "7 、8");
        check(a, R.id.mFilterNumbersSwitchEqual, true);
        submit(a);
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList(7, 8), SharedPrefs.getIntList("filter_numbers_equal"));
        assertEquals(Collections.emptyList(), SharedPrefs.getIntList("filter_numbers_contain"));
        assertTrue(SharedPrefs.getBoolean("checkbox_filter_numbers_equal_open", false));
        // The contain switch was turned off by the default reset, so submit stores false.
        assertFalse(SharedPrefs.getBoolean("checkbox_filter_numbers_contain_open", true));
        assertEquals(1, events.count());
    }

    @Test
    public void luckyNumbersPicksAColourAndSaves() {
        SharedPrefs.putValue("lucky_numbers_equal_color_int", 0xFF0000FF);
        SharedPrefs.putList("lucky_numbers_equal", Collections.singletonList(7));
        SettingsTestSupport.Events events = events("key_lucky_numbers_equal_color");
        LuckyNumbersActivity a = open(LuckyNumbersActivity.class);
        // Colours are shown as #RRGGBB without the alpha byte; for example, 0xFF0000FF reads
        // #0000FF.
        assertEquals("#0000FF", text(a, R.id.mLuckyNumbersColorView));
        assertEquals("7", text(a, R.id.mLuckyNumbersEqualInput));

        pickColor(a, R.id.mLuckyNumbersColorView, 0xFF00FF00);
        assertEquals("#00FF00", text(a, R.id.mLuckyNumbersColorView));
        // The reset shows #D03233. The later pick of 0xFFFF0000 is the one saved, as a full ARGB
        // int.
        a.defaultValueCLick(null);
        assertEquals("#D03233", text(a, R.id.mLuckyNumbersColorView));
        pickColor(a, R.id.mLuckyNumbersColorView, 0xFFFF0000);

        check(a, R.id.mLuckyNumbersEqualSwitch, true);
        type(a, R.id.mLuckyNumbersEqualInput, "7,77");
        submit(a);
        assertEquals(0xFFFF0000, SharedPrefs.getInt("lucky_numbers_equal_color_int", 0));
        assertEquals(Arrays.asList(7, 77), SharedPrefs.getIntList("lucky_numbers_equal"));
        assertTrue(SharedPrefs.getBoolean("checkbox_lucky_numbers_equal_open", false));
        assertEquals(1, events.count());
    }

    @Test
    public void colorPicksTextAndBackgroundAndSaves() {
        SharedPrefs.putValue("text_color_int", 0xFF000000);
        SettingsTestSupport.Events events = events("key_color");
        ColorActivity a = open(ColorActivity.class);
        assertEquals("#000000", text(a, R.id.tv_text_color));
        assertEquals("#FAFAFA", text(a, R.id.tv_background_color));

        pickColor(a, R.id.tv_text_color, 0xFF112233);
        pickColor(a, R.id.tv_background_color, 0xFF445566);
        assertEquals("#112233", text(a, R.id.tv_text_color));
        a.defaultValueCLick(null);
        assertEquals("#737373", text(a, R.id.tv_text_color));
        assertEquals("#FAFAFA", text(a, R.id.tv_background_color));
        // The reset changes only the views; the stored text colour stays black until submit.
        assertEquals(0xFF000000, SharedPrefs.getInt("text_color_int", 0));

        pickColor(a, R.id.tv_background_color, 0xFF445566);
        submit(a);
        assertTrue(a.isFinishing());
        // The saved text colour is the reset default #737373 as a signed ARGB int: 0xFF737373 is
        // 4285756275 unsigned, which minus 2^32 gives -9211021.
        assertEquals(-9211021, SharedPrefs.getInt("text_color_int", 0));
        assertEquals(0xFF445566, SharedPrefs.getInt("background_color_int", 0));
        assertEquals(1, events.count());
    }

    @Test
    public void danSavesOnlyValidNumbers() {
        SharedPrefs.putList("dan_numbers", Arrays.asList(5, 6));
        SharedPrefs.putValue("checkbox_dan_open", true);
        SettingsTestSupport.Events events = events("key_dan");
        DanActivity a = open(DanActivity.class);
        assertEquals("5,6", text(a, R.id.et_dan_numbers));
        assertTrue(checked(a, R.id.switch_dan_open));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_dan).getVisibility());

        // A decimal among the numbers is rejected with the dan error toast, and the saved list
        // keeps 5 and 6.
        type(a, R.id.et_dan_numbers, "9 1.5");
        submit(a);
        assertEquals("胆码 输入错误！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(5, 6), SharedPrefs.getIntList("dan_numbers"));
        assertFalse(a.isFinishing());

        check(a, R.id.switch_dan_open, false);
        assertEquals(View.GONE, a.findViewById(R.id.ll_dan).getVisibility());
        // Turning the switch off hides the input row, yet the typed numbers are still parsed and
        // saved with the off flag. The full-width comma counts as a separator.
        type(a, R.id.et_dan_numbers, "9，10");
        submit(a);
        assertEquals(Arrays.asList(9, 10), SharedPrefs.getIntList("dan_numbers"));
        assertFalse(SharedPrefs.getBoolean("checkbox_dan_open", true));
        assertEquals(1, events.count());
    }

    @Test
    public void excludeNumbersChecksRangeThenSavesBothLists() {
        SharedPrefs.putList("first_numbers_excluded", Collections.singletonList(4));
        SharedPrefs.putValue("checkbox_exclude_numbers_equal_open", true);
        SettingsTestSupport.Events events = events("key_exclude_numbers");
        ExcludeNumbersActivity a = open(ExcludeNumbersActivity.class);
        assertEquals("4", text(a, R.id.et_exclude_equal));
        assertTrue(checked(a, R.id.switch_exclude_equal));
        assertEquals(View.GONE, a.findViewById(R.id.ll_exclude_contain).getVisibility());

        check(a, R.id.switch_exclude_contain, true);
        // 1000000000 lies one past the nine-digit bound, so the save fails with the range toast
        // and the contain flag is not stored. -999999999 sits exactly on the lower bound and is
        // accepted.
        type(a, R.id.et_exclude_contain, "13 1000000000");
        submit(a);
        assertEquals("【排除数字 - 包含】数字必须在范围-999999999~999999999之间！", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPrefs.getBoolean("checkbox_exclude_numbers_contain_open", false));

        type(a, R.id.et_exclude_contain, "13 -999999999");
        submit(a);
        // The equal list restored from storage is saved unchanged next to the new contain list.
        assertEquals(Collections.singletonList(4), SharedPrefs.getIntList("first_numbers_excluded"));
        assertEquals(Arrays.asList(13, -999999999), SharedPrefs.getIntList("first_numbers_excluded_contain"));
        assertTrue(SharedPrefs.getBoolean("checkbox_exclude_numbers_contain_open", false));
        assertEquals(1, events.count());
    }
}
