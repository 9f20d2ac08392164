/*
 * Shows one stored record as text and offers copy, share, remark, delete and font-size actions
 * from the title bar icon; the record is loaded by the "id" string extra of the launching intent.
 * onCreate runs initView, initListener and then initData, so the views and the refresh observer
 * exist before the record is read. The record field and the content string are shared state:
 * reloadRecord re-reads the row and rebuilds content, and every sheet action then works from that
 * cached content or the record's id. A "key_refresh_record" event triggers a reload, and a
 * successful delete posts "key_delete_record" and closes the screen. The font size is stored in
 * shared preferences, and the zoom buttons only apply sizes between 12 and
 * Constants.MAX_TEXT_SIZE.
 */
package com.bravetix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.lifecycle.Observer;

import app.local.SharedPrefs;
import app.local.ToastUtils;

import cn.bigorange.app.libcommon.views.CommonTitleView;

import com.hb.dialog.myDialog.ActionSheetDialog;
import com.hb.dialog.myDialog.ActionSheetDialog.OnSheetItemClickListener;
import com.hb.dialog.myDialog.MyAlertDialog;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.bravetix.database.DatabaseHelper;
import com.bravetix.entity.Record;
import com.bravetix.utils.BaseActivity;

import helper.ClipboardUtils;
import helper.DisplayUtils;
import helper.RecordShareHelper;
import util.Constants;

public class RecordDetailActivity extends BaseActivity implements CommonTitleView.OnCommonTitleBackClickListener, CommonTitleView.OnCommonTitleIconSubClickListener {

    private CommonTitleView titleView;
    private TextView textView;
    private ZoomControls zoomControls;
    /**
     * Text built from the record by RecordShareHelper; it stays empty until reloadRecord succeeds,
     * and copy and share use whatever it holds at that moment.
     */
    private String content = "";
    /**
     * Null until initData finds the row; reloadRecord can set it back to null if the row has since
     * been removed.
     */
    private Record record;

    /**
     * Takes a size in sp. At or above MAX_TEXT_SIZE only zoom out stays enabled, at or below 12
     * only zoom in, and otherwise both; for example, 13 enables both, while 12 disables zoom out.
     */
    private void updateZoomButtons(int fontSize) {
        if (fontSize >= Constants.MAX_TEXT_SIZE) {
            zoomControls.setIsZoomInEnabled(false);
            zoomControls.setIsZoomOutEnabled(true);
        } else if (fontSize <= 12) {
            zoomControls.setIsZoomInEnabled(true);
            zoomControls.setIsZoomOutEnabled(false);
        } else {
            zoomControls.setIsZoomInEnabled(true);
            zoomControls.setIsZoomOutEnabled(true);
        }
    }

    /**
     * An empty or missing id leaves record null, so the missing-record toast shows and nothing is
     * loaded; a non-numeric id makes Long.parseLong throw NumberFormatException.
     */
    private void initData() {
        Log.d("RecordDetailActivity", "initData: ");
        String id = getIntent().getStringExtra("id");
        Log.d("RecordDetailActivity", "initData: id = " + id);
        if (!TextUtils.isEmpty(id)) {
            record = DatabaseHelper.getInstance().selectRecordById(Long.parseLong(id));
        }
        Log.d("RecordDetailActivity", "initData: record = " + record);
        if (isRecordMissing(record)) {
            return;
        }
        // The first display goes through the same reload path that refresh events use, so the text
        // is always built the same way.
        reloadRecord();
    }

    private void initListener() {
        Log.d("RecordDetailActivity", "initListener: ");
        titleView.setOnCommonTitleBackClickListener(this);
        titleView.setOnCommonTitleIconSubClickListener(this);
        zoomControls.setOnZoomInClickListener(new ZoomInListener());
        zoomControls.setOnZoomOutClickListener(new ZoomOutListener());
        // The observer is bound to this activity's lifecycle, so events are only delivered while
        // the screen is active.
        observeRecordRefresh();
    }

    private void observeRecordRefresh() {
        LiveEventBus.get("key_refresh_record").observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                onRecordRefresh(o);
            }
        });
    }

    private void initView() {
        Log.d("RecordDetailActivity", "initView: ");
        titleView = findViewById(R.id.ctv_title);
        textView = findViewById(R.id.tv_content);
        zoomControls = findViewById(R.id.zoom_controls);
        // The saved size is in sp and defaults to 14 on first use.
        int fontSize = SharedPrefs.getInt("record_detail_text_size", 14);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        // The zoom controls start hidden; the "修改 字体大小" sheet item toggles them.
        zoomControls.setVisibility(View.GONE);
        updateZoomButtons(fontSize);
    }

    private void onRecordRefresh(Object data) {
        reloadRecord();
    }

    /**
     * Needs a record that is already loaded, because the lookup uses its id. If the row was
     * deleted meanwhile, record becomes null, a toast shows, and the previous text stays on
     * screen.
     */
    private void reloadRecord() {
        if (isRecordMissing(record)) {
            return;
        }
        record = DatabaseHelper.getInstance().selectRecordById(record.getId());
        if (isRecordMissing(record)) {
            return;
        }
        content = RecordShareHelper.buildShareText(record);
        // The text is set through post, so it runs on the view's message queue after the current
        // work and reads content as it is when the runnable runs.
        textView.post(new Runnable() {
            @Override
            public void run() {
                textView.setText(content);
            }
        });
    }

    /**
     * Shows a toast and returns true when the argument is null; every caller returns early on
     * true, which makes this the guard before each record action.
     */
    public boolean isRecordMissing(Object record) {
        if (record == null) {
            ToastUtils.showShort("此条记录不存在或已被删除！");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onTitleIconClick() {

        // The sheet items appear in the order they are added; each item checks the record again,
        // because a refresh may have cleared it since the screen opened.
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this).builder();
        actionSheetDialog.addSheetItem("复制 本条记录", null, new OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (isRecordMissing(record)) {
                            return;
                        }
                        // Copies the cached text from the last successful reload, not a fresh
                        // read.
                        ClipboardUtils.copy(content);
                        ToastUtils.showShort("复制成功");
                    }
                })
                .addSheetItem("分享 本条记录", null, new OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (isRecordMissing(record)) {
                            return;
                        }
                        RecordShareHelper.share(RecordDetailActivity.this, content);
                    }
                })
                .addSheetItem("备注 本条记录", null, new OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (isRecordMissing(record)) {
                            return;
                        }
                        Intent intent = new Intent(RecordDetailActivity.this, RecordRemarkActivity.class);
                        // The id is sent as a string because RecordRemarkActivity reads it with
                        // getStringExtra and Long.parseLong; saving there posts
                        // "key_refresh_record", which reloads this screen.
                        intent.putExtra("id", String.valueOf(record.getId()));
                        startActivity(intent);
                    }
                })
                .addSheetItem("删除 本条记录", null, new OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (isRecordMissing(record)) {
                            return;
                        }
                        new MyAlertDialog(RecordDetailActivity.this).builder()
                                .setTitle("删除")
                                .setMsg("是否确定删除本条历史记录？")
                                .setPositiveButton("删除", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Checked again inside the confirm button, because the
                                        // record can become null while the dialog is open.
                                        if (isRecordMissing(record)) {
                                            return;
                                        }
                                        int rows = DatabaseHelper.getInstance().deleteRecordById(record.getId());
                                        if (rows > 0) {
                                            ToastUtils.showShort("删除成功");
                                            // Posted before finish so that observers of
                                            // "key_delete_record" can update after the row is
                                            // gone.
                                            LiveEventBus.get("key_delete_record").post(true);
                                            finish();
                                        } else {
                                            ToastUtils.showShort("删除失败！");
                                        }
                                    }
                                })
                                .setNegativeButton("取消", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                })
                                .show();
                    }
                })
                .addSheetItem("修改 字体大小", null, new OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Works as a toggle, so picking the same item twice hides the controls
                        // again.
                        if (zoomControls.getVisibility() == View.VISIBLE) {
                            zoomControls.hide();
                        } else {
                            zoomControls.show();
                        }
                    }
                })
                .show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_detail);
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (textView != null) {
            textView.clearComposingText();
            textView.setText("");
        }
    }

    // 放大字体的按钮监听
    private class ZoomInListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // Reads the current size in pixels, converts it to whole sp with DisplayUtils.pxToSp
            // and adds one; at 14 sp this gives 15. The buttons are updated with the new value
            // before the bound check, so reaching MAX_TEXT_SIZE disables zoom in. A result above
            // the maximum is neither applied nor saved.
            int fontSize = DisplayUtils.pxToSp(RecordDetailActivity.this, textView.getTextSize()) + 1;
            updateZoomButtons(fontSize);
            if (fontSize <= Constants.MAX_TEXT_SIZE) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                SharedPrefs.putValue("record_detail_text_size", fontSize);
            }
        }
    }

    // 缩小字体的按钮监听
    private class ZoomOutListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // The mirror of zoom in: 13 sp becomes 12, which is applied and disables zoom out; 12
            // would become 11, which fails the check below and is not applied.
            int fontSize = DisplayUtils.pxToSp(RecordDetailActivity.this, textView.getTextSize()) - 1;
            updateZoomButtons(fontSize);
            if (fontSize >= 12) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                SharedPrefs.putValue("record_detail_text_size", fontSize);
            }
        }
    }
}
