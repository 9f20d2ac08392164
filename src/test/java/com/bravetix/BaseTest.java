/*
 * Robolectric checks for several separate parts of the app: the record database's paging,
 * deletion, remark update and clearing; the payment status kept through MmkvHelper; the
 * natural-order comparator; the title bar's listeners; the splash shown after a return from the
 * background; and the policy web screen. The payment test resets MmkvHelper's static store by
 * reflection before and after it runs, so its saved payment cannot leak into other tests.
 */
package com.bravetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.bravetix.activity.PolicyActivity;
import com.bravetix.activity.SplashActivity;
import com.bravetix.database.DatabaseHelper;
import com.bravetix.entity.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.local.MmkvHelper;
import app.local.PaymentManager;
import app.sort.NaturalOrder;
import cn.bigorange.app.libcommon.views.CommonTitleView;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {

    /**
     * Only max varies between calls, so inserted rows can be told apart. No id is set here, so the
     * database assigns one.
     */
    private static Record record(int max) {
        Record record = new Record();
        record.setMin(1);
        record.setMax(max);
        record.setAmount(1);
        record.setGeneratedNumbers("5");
        record.setCreateTime(new Date());
        return record;
    }

    @Test
    public void recordStorePagesNewestFirstDeletesUpdatesAndClears() {
        DatabaseHelper db = DatabaseHelper.getInstance();
        for (int i = 1; i <= 25; i++) {
            db.insertRecord(record(i));
        }
        // Twenty-five rows get ids 1 to 25. The first page of 20 must start at the newest row, id
        // 25, and the page at offset 20 holds the remaining 5.
        List<Record> first = db.getAllRecordsByStartIndex(0, 20);
        assertEquals(20, first.size());
        assertEquals(25, first.get(0).getId());
        assertEquals(5, db.getAllRecordsByStartIndex(20, 20).size());

        // Deleting returns the number of rows affected: 1 the first time and 0 once the row is
        // gone. Selecting the missing id then gives null.
        assertEquals(1, db.deleteRecordById(25));
        assertNull(db.selectRecordById(25));
        assertEquals(0, db.deleteRecordById(25));

        Record remarked = db.selectRecordById(3);
        remarked.setRemark("备注");
        assertEquals(1, db.updateRemarkById(remarked));
        assertEquals("备注", db.selectRecordById(3).getRemark());

        // After clearing, a fresh insert must get id 1 again, so clearing is expected to restart
        // the id sequence rather than continue from 26.
        db.deleteAllRecords();
        assertTrue(db.getAllRecordsByStartIndex(0, 20).isEmpty());
        db.insertRecord(record(9));
        assertEquals(1, db.getAllRecordsByStartIndex(0, 20).get(0).getId());
        db.close();
    }

    @Test
    public void paymentStatusNeedsAMatchingKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Setting the static store field to null lets init2 start from a fresh store. The last
        // line clears it again so later tests do not inherit the payment.
        Field store = MmkvHelper.class.getDeclaredField("store");
        store.setAccessible(true);
        store.set(null, null);
        MmkvHelper.init2(context);
        PaymentManager manager = new PaymentManager(context);
        assertEquals(PaymentManager.PaymentStatus.NEVER_PAID, manager.getPaymentStatus());

        manager.recordPayment();
        assertEquals(PaymentManager.PaymentStatus.VALID, manager.getPaymentStatus());

        // Changing payment_time by one breaks its match with the stored key, so a VALID status
        // must fall back to NEVER_PAID.
        MmkvHelper.putLong("payment_time", manager.getPaymentTime() - 1);
        assertEquals(PaymentManager.PaymentStatus.NEVER_PAID, manager.getPaymentStatus());
        store.set(null, null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void naturalOrderSortsComparables() {
        List<Integer> numbers = new ArrayList<>(Arrays.asList(3, -1, 2));
        numbers.sort(NaturalOrder.comparator());
        assertEquals(Arrays.asList(-1, 2, 3), numbers);
        assertTrue(NaturalOrder.compare("a", "b") < 0);
    }

    @Test
    public void titleBarCallsItsListeners() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.AppTheme);
        CommonTitleView title = new CommonTitleView(context);
        List<String> calls = new ArrayList<>();
        title.setOnCommonTitleBackClickListener(() -> calls.add("back"));
        title.setOnCommonTitleTxSubmitClickListener(() -> calls.add("submit"));
        title.setOnCommonTitleIconSubClickListener(() -> calls.add("icon"));
        // The submit text is given a label before the clicks. The three clicks must reach their
        // listeners in exactly the order performed.
        title.setTxSubName("保存");
        title.findViewById(R.id.ctv_back).performClick();
        title.findViewById(R.id.ctv_sub_text).performClick();
        title.findViewById(R.id.ctv_sub_icon).performClick();
        assertEquals(Arrays.asList("back", "submit", "icon"), calls);
    }

    @Test
    public void comingBackAfterAWhileInTheBackgroundOpensTheSplash() {
        ActivityController<AboutUsActivity> controller = Robolectric.buildActivity(AboutUsActivity.class).setup();
        controller.pause().stop();
        // One minute in the background is too short, so the restart starts no activity. A later
        // five-minute stop must make the restart open SplashActivity with isFromBackground set to
        // true.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        controller.restart();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        controller.stop();
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        controller.restart();
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("isFromBackground", false));
    }

    @Test
    public void webScreenLoadsItsPageAndClosesFromBackIcon() {
        ActivityController<PolicyActivity> controller = Robolectric.buildActivity(PolicyActivity.class).setup();
        PolicyActivity activity = controller.get();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.wv_policy));
        // The web view's last load must end in policy_cn.html, and the back icon must finish the
        // activity.
        assertTrue(webView.getLastLoadedUrl().endsWith("policy_cn.html"));
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
