/*
 * Robolectric tests for the remark editor, which opens on a record named by a String "id" extra. A
 * remark is saved through ctv_sub_text and read back by the detail screen, by the list row and by
 * the database. An empty remark is stored as null, and an unknown id blocks saving. Input is
 * capped by both length and line count. The first test chains list, detail and remark screens
 * through the intents each one starts, so all three are alive together.
 */
package com.bravetix;

import static com.bravetix.HistoryTestSupport.clickInLatestDialog;
import static com.bravetix.HistoryTestSupport.idle;
import static com.bravetix.HistoryTestSupport.insertRecords;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravetix.database.DatabaseHelper;
import com.bravetix.entity.Record;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordRemarkActivityTest {

    @After
    public void closeDatabase() {
        DatabaseHelper.getInstance().close();
    }

    /**
     * Builds and resumes the remark screen directly, without going through the list or the detail
     * screen.
     */
    private static ActivityController<RecordRemarkActivity> remark(String id) {
        return Robolectric.buildActivity(RecordRemarkActivity.class, new Intent().putExtra("id", id)).setup();
    }

    @Test
    public void savedRemarkIsReReadByDetailAndList() {
        insertRecords(1);
        ActivityController<RecordActivity> list = Robolectric.buildActivity(RecordActivity.class).setup();
        idle();
        RecyclerView recyclerView = list.get().findViewById(R.id.recycler_view);
        recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<RecordDetailActivity> detail = Robolectric.buildActivity(RecordDetailActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup();
        detail.get().findViewById(R.id.ctv_sub_icon).performClick();
        clickInLatestDialog("备注 本条记录");
        ActivityController<RecordRemarkActivity> remark = Robolectric.buildActivity(RecordRemarkActivity.class,
                shadowOf(detail.get()).getNextStartedActivity()).setup();

        ((EditText) remark.get().findViewById(R.id.et_remark)).setText("幸运号码");
        remark.get().findViewById(R.id.ctv_sub_text).performClick();
        // Posted work is drained so the other screens' refreshes run before the checks below.
        idle();

        assertTrue(remark.get().isFinishing());
        assertEquals("幸运号码", DatabaseHelper.getInstance().selectRecordById(1).getRemark());
        TextView content = detail.get().findViewById(R.id.tv_content);
        // The detail text ends with the remark line, and the list row's remark field shows the
        // same text.
        assertTrue(content.getText().toString().endsWith("备注: 幸运号码"));
        TextView rowRemark = recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.record_remark);
        assertEquals("幸运号码", rowRemark.getText().toString());
        remark.destroy();
        detail.pause().stop().destroy();
        list.pause().stop().destroy();
    }

    @Test
    public void emptyRemarkIsStoredAsNull() {
        insertRecords(1);
        Record record = DatabaseHelper.getInstance().selectRecordById(1);
        record.setRemark("旧备注");
        // The remark is seeded through updateRemarkById so the screen has an existing value to
        // clear.
        DatabaseHelper.getInstance().updateRemarkById(record);
        ActivityController<RecordRemarkActivity> remark = remark("1");
        EditText input = remark.get().findViewById(R.id.et_remark);
        // The editor is prefilled with the stored remark.
        assertEquals("旧备注", input.getText().toString());

        input.setText("");
        remark.get().findViewById(R.id.ctv_sub_text).performClick();
        // An emptied field clears the stored remark to null rather than to an empty string.
        assertNull(DatabaseHelper.getInstance().selectRecordById(1).getRemark());
        remark.destroy();
    }

    @Test
    public void missingRecordShowsToastAndSavesNothing() {
        // No records are inserted, so id 99 does not exist.
        ActivityController<RecordRemarkActivity> remark = remark("99");
        assertEquals("此条记录不存在或已被删除！", ShadowToast.getTextOfLatestToast());
        // The toast is reset so the check after the click proves saving shows the same message
        // again, not the one from opening.
        ShadowToast.reset();
        remark.get().findViewById(R.id.ctv_sub_text).performClick();
        assertEquals("此条记录不存在或已被删除！", ShadowToast.getTextOfLatestToast());
        // The failed save leaves the screen open.
        assertFalse(remark.get().isFinishing());
        remark.destroy();
    }

    @Test
    public void inputIsCutTo1000CharactersAnd30Lines() {
        insertRecords(1);
        ActivityController<RecordRemarkActivity> remark = remark("1");
        EditText input = remark.get().findViewById(R.id.et_remark);
        TextView count = remark.get().findViewById(R.id.tv_count);

        // 105 blocks of 10 characters make 1050, which the input cuts to 1000, and the counter
        // shows 1000/1000.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 105; i++) {
            longText.append("0123456789");
        }
        input.setText(longText);
        assertEquals(1000, input.getText().length());
        assertEquals("1000/1000字", count.getText().toString());
        assertEquals("文字被截取,因为文字已经超出最大限制(50个)!", ShadowToast.getTextOfLatestToast());

        StringBuilder lines = new StringBuilder("1");
        // Lines "1" to "31" make 31 lines, one over the 30-line limit. The cut keeps the start of
        // the text.
        for (int i = 2; i <= 31; i++) {
            lines.append('\n').append(i);
        }
        input.setText(lines);
        assertTrue(input.getLineCount() <= 30);
        assertTrue(input.getText().toString().startsWith("1\n2\n"));
        assertEquals("文字被截取,因为文字已经超出最大行数!", ShadowToast.getTextOfLatestToast());
        remark.destroy();
    }
}
