/*
 * Shared helpers for the history tests. insertRecords writes through the DatabaseHelper singleton.
 * idle and clickInLatestDialog advance Robolectric's main looper so that work posted by a click
 * finishes before the caller asserts.
 */
package com.bravetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.bravetix.database.DatabaseHelper;
import com.bravetix.entity.Record;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

/** Shared steps for the history tests: fill the database, run the main looper, click dialog buttons by text. */
final class HistoryTestSupport {

    private HistoryTestSupport() {
    }

    /** Inserts n range records, ids 1..n; record i has numbers "i,i+1" and range 1 - 100. */
    static void insertRecords(int n) {
        for (int i = 1; i <= n; i++) {
            Record record = new Record();
            record.setMin(1);
            record.setMax(100);
            record.setAmount(2);
            record.setGeneratedNumbers(i + "," + (i + 1));
            // The day digit cycles through 1 to 9 (record 1 gets 2, record 9 gets 1). The day
            // stays a single digit, so the fixed pattern stays well-formed for any n.
            record.setDate("2024-01-0" + (i % 9 + 1) + " 10:00:00");
            record.setCreateTime(new Date());
            DatabaseHelper.getInstance().insertRecord(record);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Clicks the clickable view showing text in the latest dialog (a title with the same text is skipped). */
    static void clickInLatestDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> views = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            // The first match with a listener is clicked and the looper idled, so its effects land
            // before returning. If nothing matches, the test fails with the text in the message.
            if (view.hasOnClickListeners()) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
