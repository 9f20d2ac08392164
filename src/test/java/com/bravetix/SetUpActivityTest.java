/*
 * Robolectric tests for the random-number settings form. They cover restoring fields from
 * SharedPrefs, the sort buttons on the custom source numbers, and the spinners and radio group
 * that show or hide sections. They also cover reset, the order in which submit checks its input,
 * and the paid-feature gate, which passes only after PaymentManager records a payment in the
 * MmkvHelper store. SettingsTestSupport opens the activity, submits the form and drains posted
 * work. A successful submit saves everything, sets result code 666 and finishes; every failed
 * check saves nothing.
 */
package com.bravetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.local.MmkvHelper;
import app.local.PaymentManager;
import app.local.SharedPrefs;
import cn.bigorange.app.alipay.activity.PaymentMethodActivity2;

@RunWith(RobolectricTestRunner.class)
public class SetUpActivityTest {

    @Before
    public void freshPaymentStore() {
        // MmkvHelper keeps its store in a static field: start each test unpaid, in this test's files dir
        ReflectionHelpers.setStaticField(MmkvHelper.class, "store", null);
        // init2 rebuilds the store after the static field is cleared, so no payment recorded by an
        // earlier test carries over.
        MmkvHelper.init2(RuntimeEnvironment.getApplication());
    }

    private static String text(SetUpActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static void type(SetUpActivity a, String min, String max, String amount) {
        ((EditText) a.findViewById(R.id.et_min)).setText(min);
        ((EditText) a.findViewById(R.id.et_max)).setText(max);
        ((EditText) a.findViewById(R.id.et_amount)).setText(amount);
    }

    private static void click(SetUpActivity a, int id) {
        a.findViewById(id).performClick();
        // Draining posted work lets visibility changes and field rewrites land before assertions.
        SettingsTestSupport.idle();
    }

    private static String submitToast(SetUpActivity a) {
        // Clearing first makes a submit that shows no toast return null instead of a stale
        // message.
        ShadowToast.reset();
        SettingsTestSupport.submit(a);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void restoresSortsSwitchesSourceAndSavesWithResult666() {
        SharedPrefs.putValue("min", 5);
        SharedPrefs.putValue("spinner_separator", 3);
        SharedPrefs.putValue("source_mode", 1);
        SharedPrefs.putList("custom_source_numbers", Arrays.asList(3, 1, 2));
        // Max was never stored, so its field shows the default 100. Source mode 1 selects the
        // custom radio and hides the range section, and separator 3 shows the custom separator
        // row.
        SetUpActivity a = SettingsTestSupport.open(SetUpActivity.class);

        assertEquals("5", text(a, R.id.et_min));
        assertEquals("100", text(a, R.id.et_max));
        assertEquals("3,1,2", text(a, R.id.et_custom_source_numbers));
        assertTrue(((RadioButton) a.findViewById(R.id.rb_source_custom)).isChecked());
        assertEquals(View.GONE, a.findViewById(R.id.ll_source_numbers).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_custom_separator).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_custom_max_repeat_count).getVisibility());

        click(a, R.id.iv_sort_desc);
        assertEquals("3,2,1", text(a, R.id.et_custom_source_numbers));
        ((EditText) a.findViewById(R.id.et_custom_source_numbers)).setText("3，1 2*2");
        click(a, R.id.iv_sort_asc);
        assertEquals("1,2,2,3", text(a, R.id.et_custom_source_numbers));
        click(a, R.id.iv_sort_rand);
        List<String> shuffled = new ArrayList<>(Arrays.asList(text(a, R.id.et_custom_source_numbers).split(",")));
        // The shuffle order is random, so only the sorted values are compared.
        Collections.sort(shuffled);
        assertEquals(Arrays.asList("1", "2", "2", "3"), shuffled);

        ((Spinner) a.findViewById(R.id.spinner_separator)).setSelection(0);
        ((Spinner) a.findViewById(R.id.spinner_random_repeat_mode)).setSelection(2);
        SettingsTestSupport.idle();
        // Separator 0 hides the custom separator row, and repeat mode 2 shows the max repeat count
        // row.
        assertEquals(View.GONE, a.findViewById(R.id.ll_custom_separator).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_custom_max_repeat_count).getVisibility());

        // The group's first child switches the source back to the range, swapping the visible
        // sections.
        click(a, ((RadioGroup) a.findViewById(R.id.rg_numbers_source)).getChildAt(0).getId());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_source_numbers).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_custom_numbers).getVisibility());

        type(a, "1", "10", "3");
        ((EditText) a.findViewById(R.id.et_custom_title)).setText("抽奖");
        SettingsTestSupport.submit(a);
        assertEquals(666, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        assertEquals(1, SharedPrefs.getInt("min", -1));
        assertEquals(10, SharedPrefs.getInt("max", -1));
        assertEquals(3, SharedPrefs.getInt("amount", -1));
        assertEquals(0, SharedPrefs.getInt("source_mode", -1));
        assertEquals(0, SharedPrefs.getInt("spinner_separator", -1));
        assertEquals(2, SharedPrefs.getInt("spinner_repeat_mode", -1));
        assertEquals("抽奖", SharedPrefs.getString2("custom_title", null));
        // The four custom numbers are saved even though the range source is chosen.
        assertEquals(4, SharedPrefs.getIntList("custom_source_numbers").size());
    }

    @Test
    public void resetChangesTheFormOnly() {
        SharedPrefs.putValue("min", 5);
        SharedPrefs.putValue("source_mode", 1);
        SharedPrefs.putList("custom_source_numbers", Arrays.asList(7, 8));
        SetUpActivity a = SettingsTestSupport.open(SetUpActivity.class);

        click(a, R.id.btn_reset);
        // Reset refills the defaults 0, 100, 1 and the app name, and selects the range source. It
        // keeps the custom numbers text, stores nothing (min stays 5) and does not close the
        // screen.
        assertEquals("0", text(a, R.id.et_min));
        assertEquals("100", text(a, R.id.et_max));
        assertEquals("1", text(a, R.id.et_amount));
        assertEquals(a.getString(R.string.app_main_name), text(a, R.id.et_custom_title));
        assertEquals("7,8", text(a, R.id.et_custom_source_numbers));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_source_numbers).getVisibility());
        assertEquals(5, SharedPrefs.getInt("min", -1));
        assertFalse(a.isFinishing());
    }

    @Test
    public void checksRunInTheWrittenOrderAndSaveNothing() {
        SetUpActivity a = SettingsTestSupport.open(SetUpActivity.class);

        // Min is empty and the custom source "x" is also invalid, yet the empty-field message
        // comes first.
        type(a, "", "10", "1");
        ((EditText) a.findViewById(R.id.et_custom_source_numbers)).setText("x");
        assertEquals("最小值或最大值不能为空！", submitToast(a));
        type(a, "5", "5", "1");
        // Equal bounds fail: max must be strictly greater than min.
        assertEquals("最大值必须大于最小值！", submitToast(a));
        type(a, "1", "5", "1");
        assertEquals("自定义数字来源 输入错误！", submitToast(a));

        ((EditText) a.findViewById(R.id.et_custom_source_numbers)).setText("1,1,2");
        // an amount the range cannot hold is reported before the paid-feature gate (amount > 10)
        type(a, "1", "5", "11");
        // The range 1..5 holds only 5 numbers, so an amount of 11 fails here. No dialog appears,
        // which shows this check runs before the paid gate that an amount over 10 would trigger.
        assertEquals("不允许重复时，一次生成随机数的数量不能超出【随机数范围】的实际总量！", submitToast(a));
        assertNull(ShadowDialog.getLatestDialog());

        click(a, R.id.rb_source_custom);
        type(a, "1", "5", "3");
        // The custom data 1,1,2 has 2 values after removing duplicates, so an amount of 3 is too
        // many.
        assertEquals("不允许重复时，一次生成随机数的数量不能超出【自定义数据】(去重之后)的实际总量！", submitToast(a));

        // Nothing was saved, so min still reads the -1 default.
        assertEquals(-1, SharedPrefs.getInt("min", -1));
        assertFalse(a.isFinishing());
    }

    /**
     * Asserts that the latest dialog is showing and returns its message text.
     */
    private static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void paidFeaturesNeedAValidPayment() {
        SetUpActivity a = SettingsTestSupport.open(SetUpActivity.class);

        type(a, "1", "20000", "1");
        SettingsTestSupport.submit(a);
        // A max of 20000 passes 10000, so the gate dialog appears instead of saving.
        assertTrue(dialogMessage().contains("最大值 > 10000 是收费功能"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("立即支付", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PaymentMethodActivity2.class.getName(), pay.getComponent().getClassName());
        // The pay button starts PaymentMethodActivity2 and dismisses the dialog.
        assertFalse(dialog.isShowing());

        type(a, "1", "100", "11");
        SettingsTestSupport.submit(a);
        assertTrue(dialogMessage().contains("数量 > 10 是收费功能"));
        // An amount of 11 passes 10, so the gate fires again and max is still not saved.
        assertEquals(-1, SharedPrefs.getInt("max", -1));
        assertFalse(a.isFinishing());

        // Once a payment is recorded, the same over-limit values pass every gate: max 20000 and
        // amount 11 are saved with result 666.
        new PaymentManager(a).recordPayment();
        type(a, "-20000", "20000", "11");
        SettingsTestSupport.submit(a);
        assertEquals(20000, SharedPrefs.getInt("max", -1));
        assertEquals(11, SharedPrefs.getInt("amount", -1));
        assertEquals(666, shadowOf(a).getResultCode());
    }
}
