/*
 * Robolectric tests for the record detail screen, opened with a String "id" extra. The first test
 * builds the detail activity from the intent a list row starts, deletes from there and checks that
 * the list activity still behind it has dropped the row. The second checks that zoom controls cap
 * the text size at 112 and keep it in SharedPrefs under "record_detail_text_size". The shared
 * DatabaseHelper is closed after each test.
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
import android.view.View;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.recyclerview.widget.RecyclerView;

import com.bravetix.adapter.RecordAdapter;
import com.bravetix.database.DatabaseHelper;

import app.local.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecordDetailActivityTest {

    @After
    public void closeDatabase() {
        DatabaseHelper.getInstance().close();
    }

    @Test
    public void deleteFromDetailDropsTheRowFromTheList() {
        insertRecords(2); // list: ids 2, 1
        ActivityController<RecordActivity> list = Robolectric.buildActivity(RecordActivity.class).setup();
        idle();
        RecyclerView recyclerView = list.get().findViewById(R.id.recycler_view);
        // Clicking a row starts the detail screen, and that captured intent is replayed below to
        // build it, so the id travels exactly as the list sends it.
        recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        assertEquals("2", intent.getStringExtra("id"));

        ActivityController<RecordDetailActivity> detail = Robolectric.buildActivity(RecordDetailActivity.class, intent).setup();
        idle();
        TextView content = detail.get().findViewById(R.id.tv_content);
        // Record 2's generated numbers, "2,3", end the detail text.
        assertTrue(content.getText().toString().endsWith("生成的随机数: \n2,3"));

        detail.get().findViewById(R.id.ctv_sub_icon).performClick();
        // The icon opens a menu dialog; its delete entry then asks for a confirmation, given
        // through the 删除 button.
        clickInLatestDialog("删除 本条记录");
        clickInLatestDialog("删除");

        assertTrue(detail.get().isFinishing());
        assertNull(DatabaseHelper.getInstance().selectRecordById(2));
        // The list activity is still alive, and its adapter already holds only id 1 without any
        // further lifecycle step.
        RecordAdapter adapter = (RecordAdapter) recyclerView.getAdapter();
        assertEquals(1, adapter.getData().size());
        assertEquals(1, adapter.getData().get(0).getId());
        detail.destroy();
        list.pause().stop().destroy();
    }

    @Test
    public void zoomStopsAt112AndRemembersSize() {
        insertRecords(1);
        // The seeded size is one below the cap, so a single zoom-in reaches it.
        SharedPrefs.putValue("record_detail_text_size", 111);
        Intent intent = new Intent().putExtra("id", "1");
        ActivityController<RecordDetailActivity> detail = Robolectric.buildActivity(RecordDetailActivity.class, intent).setup();
        RecordDetailActivity activity = detail.get();
        ZoomControls zoom = activity.findViewById(R.id.zoom_controls);
        activity.findViewById(R.id.ctv_sub_icon).performClick();
        clickInLatestDialog("修改 字体大小");
        assertEquals(View.VISIBLE, zoom.getVisibility());

        zoom.getChildAt(1).performClick(); // zoom in: 111 -> 112
        assertEquals(112, SharedPrefs.getInt("record_detail_text_size", 0));
        // At the cap the zoom-in button is disabled.
        assertFalse(zoom.getChildAt(1).isEnabled());
        // The second click checks that neither the shown size nor the stored value passes 112.
        zoom.getChildAt(1).performClick(); // past the bound: size stays
        TextView content = activity.findViewById(R.id.tv_content);
        // getTextSize is in pixels, so 112 sp is scaled by scaledDensity before comparing.
        assertEquals(112f * activity.getResources().getDisplayMetrics().scaledDensity, content.getTextSize(), 0.01f);
        assertEquals(112, SharedPrefs.getInt("record_detail_text_size", 0));
        detail.pause().stop().destroy();
    }
}
