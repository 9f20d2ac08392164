/*
 * Robolectric tests of the main draw screen. Each test seeds SharedPrefs, launches MainActivity
 * through a controller, and reads the tv_result text. Draws are checked against the rules the
 * settings impose. Records are polled because storing runs off the main thread. Every error case
 * must end as a toast with an empty result. The timer, shake sensor, menu sorting, settings
 * events, install permission and double-back exit are driven by clicks, looper time, sensor events
 * or direct lifecycle calls.
 */
package com.bravetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bravetix.database.DatabaseHelper;
import com.bravetix.entity.Record;
import com.bravetix.service.DownloadService;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.local.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy after each test. It
     * stays null when a test never launched one.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity launch() {
        // setup runs create, start, resume and visible. Idling afterwards lets work posted during
        // start-up run before the views are read.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String result(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_result)).getText().toString();
    }

    /**
     * Splits on the given separator and trims each piece, so both " " and ", " results parse. A
     * non-number fails the test with NumberFormatException.
     */
    private static List<Integer> numbers(String text, String separator) {
        List<Integer> list = new ArrayList<>();
        for (String s : text.split(separator)) {
            list.add(Integer.parseInt(s.trim()));
        }
        return list;
    }

    // The draw is stored on a background thread
    private static Record awaitRecord() throws InterruptedException {
        // Polls up to 250 times with 20 ms pauses, about five seconds in all. More than one record
        // fails the test, since each test draws once.
        for (int i = 0; i < 250; i++) {
            List<Record> records = DatabaseHelper.getInstance().getAllRecordsByStartIndex(0, 10);
            if (!records.isEmpty()) {
                assertEquals(1, records.size());
                return records.get(0);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no record stored");
    }

    @Test
    public void rangeDrawHonoursRulesAndIsStored() throws Exception {
        SharedPrefs.putValue("min", 1);
        SharedPrefs.putValue("max", 30);
        SharedPrefs.putValue("amount", 6);
        // Spinner values are option indexes. The asserts below expect index 1 for sort, separator
        // and digit length to give ascending order, a single space, and two-digit zero padding;
        // seed source 5 is the sixth, native source.
        SharedPrefs.putValue("spinner_sort", 1);
        SharedPrefs.putValue("spinner_separator", 1);
        SharedPrefs.putValue("spinner_digit_length", 1);
        SharedPrefs.putValue("key_seed_source", 5);
        SharedPrefs.putValue("checkbox_exclude_numbers_equal_open", true);
        SharedPrefs.putList("first_numbers_excluded", Arrays.asList(13));
        SharedPrefs.putValue("checkbox_exclude_numbers_contain_open", true);
        SharedPrefs.putList("first_numbers_excluded_contain", Arrays.asList(2));
        SharedPrefs.putValue("checkbox_filter_numbers_contain_open", true);
        SharedPrefs.putList("filter_numbers_contain", Arrays.asList(1));
        SharedPrefs.putValue("checkbox_dan_open", true);
        SharedPrefs.putList("dan_numbers", Arrays.asList(7, 11));
        SharedPrefs.putValue("checkbox_lucky_numbers_equal_open", true);
        SharedPrefs.putList("lucky_numbers_equal", Arrays.asList(7));
        SharedPrefs.putValue("lucky_numbers_equal_color_int", 0xFFFF0000);
        MainActivity main = launch();

        main.findViewById(R.id.generate_button).performClick();
        String text = result(main);
        for (String s : text.split(" ")) {
            // Every number must be two characters wide; for example, 7 shows as 07.
            assertEquals(text, 2, s.length());
        }
        List<Integer> drawn = numbers(text, " ");
        assertEquals(6, drawn.size());
        assertEquals(6, new HashSet<>(drawn).size());
        List<Integer> sorted = new ArrayList<>(drawn);
        sorted.sort(null);
        assertEquals(sorted, drawn);
        assertTrue(drawn.containsAll(Arrays.asList(7, 11)));
        // contains "1", no "2", not 13, dan 11 not drawn twice
        Set<Integer> pool = new HashSet<>(Arrays.asList(1, 10, 14, 15, 16, 17, 18, 19, 7, 11));
        // Any drawn number outside this set means one of the exclusion, filter or dan rules was
        // not applied.
        assertTrue(text, pool.containsAll(drawn));
        Spanned shown = (Spanned) ((TextView) main.findViewById(R.id.tv_result)).getText();
        ForegroundColorSpan[] spans = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        // Only the lucky number is coloured: exactly one span, covering the padded "07", in the
        // stored red.
        assertEquals(1, spans.length);
        assertEquals("07", shown.subSequence(shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])).toString());
        assertEquals(0xFFFF0000, spans[0].getForegroundColor());

        Record record = awaitRecord();
        assertEquals(text, record.getGeneratedNumbers());
        // The stored record keeps the result text exactly and the settings in force. For example,
        // the excluded list is stored as "13".
        assertEquals(0, record.getSourceMode());
        assertEquals(30, record.getMax());
        assertEquals("13", record.getExcludedNumbersEqual());
    }

    @Test
    public void customDataDrawKeepsRules() throws Exception {
        SharedPrefs.putValue("source_mode", 1);
        // The custom list holds a duplicate 5 and an excluded 40. With 3 numbers and no repeats,
        // the only possible draw is 5, 9 and 12 in some order, while the record keeps the raw list
        // with the duplicate.
        SharedPrefs.putList("custom_source_numbers", Arrays.asList(5, 5, 9, 12, 40));
        SharedPrefs.putValue("amount", 3);
        SharedPrefs.putValue("checkbox_exclude_numbers_equal_open", true);
        SharedPrefs.putList("first_numbers_excluded", Arrays.asList(40));
        MainActivity main = launch();

        main.findViewById(R.id.generate_button).performClick();
        // This draw is parsed with ", " as the separator, unlike the range test, which set
        // spinner_separator to 1.
        List<Integer> drawn = numbers(result(main), ", ");
        assertEquals(new HashSet<>(Arrays.asList(5, 9, 12)), new HashSet<>(drawn));
        assertEquals(3, drawn.size());

        Record record = awaitRecord();
        assertEquals(1, record.getSourceMode());
        assertEquals("5,5,9,12,40", record.getCustomSourceNumbers());
    }

    @Test
    public void generateErrorsEndAsToasts() {
        MainActivity main = launch();
        String emptied = "有以下两种可能：\n1.排除数字数量超出实际总数量\n2.筛选数字数量低于实际总数量";
        // Each row holds the expected toast followed by key/value pairs to store. For example, max
        // 4 with amount 6 asks for six distinct numbers from at most four, and custom data 4, 4, 6
        // has only two distinct values for an amount of 3.
        Object[][] cases = {
                {"一次生成随机数的数量不能超过9999个，请在设置中修改！", "amount", 10000},
                {"不允许重复时，一次生成随机数的数量不能超出实际总量，请在设置中修改！", "max", 4, "amount", 6},
                {"每个数字最多出现次数不能小于1次", "spinner_repeat_mode", 2, "custom_max_repeat_count", 0},
                {"每个数字最多出现次数不能大于9999次", "spinner_repeat_mode", 2, "custom_max_repeat_count", 10000},
                {"错误！定胆数量不能超过一次生成的数量！", "checkbox_dan_open", true, "dan_numbers", Arrays.asList(1, 2), "amount", 1},
                {emptied, "max", 2, "amount", 2, "checkbox_exclude_numbers_equal_open", true, "first_numbers_excluded", Arrays.asList(1, 2)},
                {emptied, "spinner_repeat_mode", 1, "max", 2, "checkbox_filter_numbers_equal_open", true, "filter_numbers_equal", Arrays.asList(7)},
                {"生成失败：满足条件的数字已全部达到最大出现次数", "spinner_repeat_mode", 2, "max", 1, "amount", 3},
                {"【自定义数据】内容为空，请在设置中修改！", "source_mode", 1},
                {"不允许重复时，一次生成随机数的数量不能超出【自定义数据】(去重之后)的实际总量，请在设置中修改！",
                        "source_mode", 1, "custom_source_numbers", Arrays.asList(4, 4, 6), "amount", 3},
        };
        // A List value goes through putList and anything else through putValue.
        for (Object[] c : cases) {
            // Clearing share_data leaves each case with only its own keys. The 200/666 result,
            // which the settings test shows makes the screen reread stored values, applies them
            // before the click.
            RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE).edit().clear().commit();
            for (int i = 1; i < c.length; i += 2) {
                if (c[i + 1] instanceof List) {
                    SharedPrefs.putList((String) c[i], (List<?>) c[i + 1]);
                } else {
                    SharedPrefs.putValue((String) c[i], c[i + 1]);
                }
            }
            main.onActivityResult(200, 666, null);
            main.findViewById(R.id.generate_button).performClick();
            assertEquals(c[0], ShadowToast.getTextOfLatestToast());
            // A failed draw must leave the result view empty.
            assertEquals("", result(main));
        }
    }

    @Test
    public void timerGeneratesEveryIntervalUntilSettingChange() {
        SharedPrefs.putValue("checkbox_timer_open", true);
        SharedPrefs.putValue("timer_interval", 3);
        MainActivity main = launch();
        Button timer = main.findViewById(R.id.t_timer_button);
        assertEquals(View.VISIBLE, timer.getVisibility());

        timer.performClick();
        // With a 3-second interval, after 2 seconds the label reads 1/3 and nothing has been
        // drawn. One more second brings the first draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("定时器运行中 ··· 1/3 秒", timer.getText().toString());
        assertEquals("", result(main));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(result(main).isEmpty());

        // a timer setting event stops it
        LiveEventBus.get("key_timer").post(true);
        idle();
        // The key_timer event must return the button to its ready label. After clearing, seven
        // seconds, more than two intervals, must bring no new draw.
        assertEquals("定时器准备开始", timer.getText().toString());
        main.findViewById(R.id.clear_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        assertEquals("", result(main));
    }

    @Test
    public void shakeGeneratesAndVibrates() {
        // Only create runs at first, so the fake accelerometer is registered before start and
        // resume. The listener check after pause shows the shake detector is attached in that
        // window.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        controller.start().resume().visible();
        idle();

        // A reading near 9.8 in total, about gravity at rest, must not count as a shake. The
        // second reading, large on every axis, must draw and start vibrating.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 9.8f, 2f}).setTimestamp(1L).build());
        assertEquals("", result(main));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{25f, 20f, 9.8f}).setTimestamp(2L).build());
        assertFalse(result(main).isEmpty());
        assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // paused: the detector is off
        controller.pause();
        // Pausing must unregister every sensor listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void menuSortsTheResult() {
        // Twelve numbers are drawn so that reordering is visible. The expected list is built from
        // the current result, then sorted descending and later ascending.
        SharedPrefs.putValue("amount", 12);
        SharedPrefs.putValue("spinner_repeat_mode", 1);
        MainActivity main = launch();
        main.findViewById(R.id.generate_button).performClick();

        main.findViewById(R.id.menu_button).performClick();
        // Each menu click opens a new dialog, so the latest one is searched every time.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "降序排列本次随机数");
        List<Integer> drawn = numbers(result(main), ", ");
        List<Integer> expected = new ArrayList<>(drawn);
        expected.sort((a, b) -> b - a);
        assertEquals(expected, drawn);

        main.findViewById(R.id.menu_button).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "升序排列本次随机数");
        drawn = numbers(result(main), ", ");
        expected.sort(null);
        assertEquals(expected, drawn);
    }

    private static void clickText(View view, String text) {
        View found = findText(view, text);
        assertNotNull(text, found);
        found.performClick();
        idle();
    }

    private static View findText(View view, String text) {
        // Depth-first search for a TextView whose entire text equals text. It returns the first
        // match in child order, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void settingsEventAndResultReloadTheView() {
        MainActivity main = launch();
        TextView resultView = main.findViewById(R.id.tv_result);
        SharedPrefs.putValue("text_color_int", 0xFF112233);
        LiveEventBus.get("key_color").post(true);
        idle();
        // A key_color event alone must make the screen reread the stored text colour and apply it
        // to the result view.
        assertEquals(0xFF112233, resultView.getCurrentTextColor());

        SharedPrefs.putValue("custom_title", "抽签");
        // The 200/666 request and result pair must reload the title from custom_title.
        main.onActivityResult(200, 666, null);
        assertEquals("抽签", ((TextView) main.findViewById(R.id.tv_right)).getText().toString());
    }

    @Test
    public void installPermissionDeclinedReturnsToTheAppAndGrantedDownloads() {
        MainActivity main = launch();
        shadowOf(main).clearStartedServices();
        // Result 777 is handled as the install-permission return. Without the permission, neither
        // an activity nor a service starts. Once the permission is allowed, the same result starts
        // DownloadService.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        main.onActivityResult(777, 0, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(main).getNextStartedService());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        main.onActivityResult(777, 0, null);
        assertEquals(DownloadService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = launch();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // After 2.1 seconds the first press has expired, so the second press only re-arms the
        // exit. The third, pressed immediately after, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
