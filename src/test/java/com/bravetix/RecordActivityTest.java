/*
 * Robolectric tests for the history list: records seeded with HistoryTestSupport.insertRecords
 * load twenty per page, newest first, and can be removed by long press or by edit-mode selection.
 * Every test reaches its rows through RecordAdapter.getData() and through view holders that row()
 * forces into layout. idle() drains posted work after each step that loads data. tearDown destroys
 * the activity and closes the shared DatabaseHelper instance.
 */
package com.bravetix;

import static com.bravetix.HistoryTestSupport.clickInLatestDialog;
import static com.bravetix.HistoryTestSupport.idle;
import static com.bravetix.HistoryTestSupport.insertRecords;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravetix.adapter.RecordAdapter;
import com.bravetix.database.DatabaseHelper;
import com.bravetix.entity.Record;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /**
     * Kept in a field so tearDown can take the activity through pause, stop and destroy.
     */
    private ActivityController<RecordActivity> controller;

    private RecordActivity start() {
        controller = Robolectric.buildActivity(RecordActivity.class).setup();
        // The first page is not in the adapter until posted work has run.
        idle();
        return controller.get();
    }

    @After
    public void tearDown() {
        // Null when a test fails before start() is reached.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The DatabaseHelper singleton is closed after every test, whether or not an activity was
        // started.
        DatabaseHelper.getInstance().close();
    }

    private static RecyclerView list(RecordActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static List<Record> data(RecordActivity activity) {
        return ((RecordAdapter) list(activity).getAdapter()).getData();
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so the list is
     * scrolled and idled first. Binding a row this way also triggers paging.
     */
    private static View row(RecordActivity activity, int position) {
        RecyclerView recyclerView = list(activity);
        recyclerView.scrollToPosition(position);
        idle();
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pagesTwentyThenFiveThenStops() {
        insertRecords(25);
        RecordActivity activity = start();
        // With 25 records the first page holds ids 25 down to 6.
        assertEquals(20, data(activity).size());
        assertEquals(25, data(activity).get(0).getId()); // newest first

        row(activity, 19); // binding the last row asks for the next page
        idle();
        // The second request returns the remaining 5 (ids 5 to 1), for 25 in all, with id 1 last.
        assertEquals(25, data(activity).size());
        assertEquals(1, data(activity).get(24).getId());

        row(activity, 24); // end reached: no more requests
        idle();
        assertEquals(25, data(activity).size());
        TextView rule = row(activity, 0).findViewById(R.id.record_rule);
        assertEquals("范围: 1 - 100", rule.getText().toString());
    }

    @Test
    public void longPressDeleteRemovesRowAndShowsEmptyView() {
        insertRecords(1);
        RecordActivity activity = start();
        row(activity, 0).performLongClick();
        // Index 3 is the fourth entry of the long-press menu. A confirmation dialog follows,
        // confirmed through its button labelled 删除.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 删除
        idle();
        clickInLatestDialog("删除");

        assertNull(DatabaseHelper.getInstance().selectRecordById(1));
        assertEquals(0, data(activity).size());
        // With no records left, position 0 holds the empty-view row, whose first child shows the
        // empty text.
        TextView empty = (TextView) ((ViewGroup) row(activity, 0)).getChildAt(0);
        assertEquals("暂无历史记录", empty.getText().toString());
    }

    @Test
    public void editModeCopiesAndDeletesSelection() {
        insertRecords(3); // list: ids 3, 2, 1
        RecordActivity activity = start();
        // ctv_sub_text switches the list into edit mode, which shows the bottom bar.
        activity.findViewById(R.id.ctv_sub_text).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_bar).getVisibility());

        row(activity, 0).performClick();
        row(activity, 2).performClick();
        TextView delete = activity.findViewById(R.id.tv_delete);
        // The delete label counts the selection: positions 0 and 2 are ids 3 and 1, giving 2.
        assertEquals("删除(2)", delete.getText().toString());
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.selected).getVisibility());

        activity.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copied text holds each selected record's numbers in list order, separated by a blank
        // line: id 3 gives "3,4" and id 1 gives "1,2".
        assertEquals("3,4\n\n1,2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        delete.performClick();
        clickInLatestDialog("删除");
        assertNull(DatabaseHelper.getInstance().selectRecordById(3));
        assertNull(DatabaseHelper.getInstance().selectRecordById(1));
        assertNotNull(DatabaseHelper.getInstance().selectRecordById(2));
        assertEquals(1, data(activity).size());
        // After the deletion only id 2 remains, and the label count falls back to 0.
        assertEquals("删除(0)", delete.getText().toString());
    }

    @Test
    public void deletingEveryLoadedRowReloadsTheRest() {
        insertRecords(25);
        RecordActivity activity = start();
        activity.findViewById(R.id.ctv_sub_text).performClick();
        TextView selectAll = activity.findViewById(R.id.tv_select_all);
        // Select all covers only the 20 rows paged in, and the label switches to the cancel text.
        selectAll.performClick();
        assertEquals("取消全选", selectAll.getText().toString());

        activity.findViewById(R.id.tv_delete).performClick();
        clickInLatestDialog("删除");
        // the 20 loaded rows are gone; the 5 never paged in are loaded
        assertEquals(5, data(activity).size());
        assertEquals(5, data(activity).get(0).getId());
        // The database query confirms that exactly the 5 unloaded records survived.
        assertEquals(5, DatabaseHelper.getInstance().getAllRecordsByStartIndex(0, 20).size());
    }
}
