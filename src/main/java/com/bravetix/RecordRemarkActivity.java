/*
 * Edits the remark of one record, identified by the "id" string extra, in an input limited to 1000
 * characters and 30 lines, and writes it back through the database helper. onCreate finds the
 * views, attaches the text watcher and submit callback, and then loads the record; because the
 * watcher is attached first, filling in the saved remark also updates the character counter.
 * Submit passes saveRemark both to PermissionHelper.checkPermissions and, from
 * onRequestPermissionsResult, to handlePermissionsResult. A successful update posts
 * "key_refresh_record" and closes the screen.
 */
package com.bravetix;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.local.StringUtils;
import app.local.ToastUtils;

import cn.bigorange.app.libcommon.views.CommonTitleView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.bravetix.database.DatabaseHelper;
import com.bravetix.entity.Record;
import com.bravetix.utils.BaseActivity;

import helper.PermissionHelper;

public class RecordRemarkActivity extends BaseActivity implements TextWatcher, View.OnClickListener, CommonTitleView.OnCommonTitleBackClickListener {

    private CommonTitleView titleView;
    private EditText remarkInput;
    private TextView countView;
    /**
     * Null until initData finds the row; saveRemark refuses to run while it is null.
     */
    private Record record;

    private void initListener() {
        Log.d("RecordRemarkActivity", "initListener: ");
        titleView.setOnCommonTitleBackClickListener(this);
        titleView.setOnCommonTitleTxSubmitClickListener(new CommonTitleView.OnCommonTitleTxSubmitClickListener() {
            @Override
            public void onSubmitClick() {
                RecordRemarkActivity.this.onSubmitClick();
            }
        });
        remarkInput.addTextChangedListener(this);
    }

    private void initViews() {
        Log.d("RecordRemarkActivity", "initViews: ");
        titleView = findViewById(R.id.ctv_title);
        remarkInput = findViewById(R.id.et_remark);
        countView = findViewById(R.id.tv_count);
    }

    private void onSubmitClick() {
        // saveRemark is handed over as a callback, so the write happens only when PermissionHelper
        // invokes it.
        PermissionHelper.checkPermissions(this, () -> saveRemark());
    }

    private void saveRemark() {
        if (isRecordMissing(record)) {
            return;
        }
        String remark = remarkInput.getText().toString();
        // An empty input stores null rather than an empty string, so clearing the field removes
        // the remark.
        if (StringUtils.isNotEmpty(remark)) {
            record.setRemark(remark);
        } else {
            record.setRemark(null);
        }
        // A positive count of updated rows means success; zero means no row matched the id.
        int rows = DatabaseHelper.getInstance().updateRemarkById(record);
        if (rows > 0) {
            ToastUtils.showShort("备注提交成功！");
            LiveEventBus.get("key_refresh_record").post(true);
            finish();
        } else {
            ToastUtils.showShort("备注提交失败！");
        }
    }

    private void initData() {
        Log.d("RecordRemarkActivity", "initData: ");
        String id = getIntent().getStringExtra("id");
        Log.d("RecordRemarkActivity", "initData: id = " + id);
        if (!TextUtils.isEmpty(id)) {
            // A non-numeric id makes Long.parseLong throw; an empty or missing one leaves record
            // null and shows the missing-record toast.
            record = DatabaseHelper.getInstance().selectRecordById(Long.parseLong(id));
        }
        Log.d("RecordRemarkActivity", "initData: record = " + record);
        if (isRecordMissing(record)) {
            return;
        }
        // setText runs onTextChanged, so the counter shows the length of the loaded remark
        // straight away.
        if (StringUtils.isNotEmpty(record.getRemark())) {
            remarkInput.setText(record.getRemark());
        } else {
            remarkInput.setText("");
        }
    }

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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // For text over 1000 characters the input is cut to its first 1000 characters, and setText
        // runs this watcher again with length 1000, which updates the counter; pasting 1003
        // characters makes the toast report 3.
        int length = s.length();
        if (length <= 1000) {
            countView.setText(length + "/1000字");
        } else {
            // 取最大限制值
            remarkInput.setText(remarkInput.getText().toString().substring(0, 1000));
            try {
                // Puts the cursor at the end of the shortened text; any exception here is ignored.
                remarkInput.setSelection(remarkInput.getText().length());
            } catch (Exception e) {
            }
            ToastUtils.showShort("文字被截取,因为文字已经超出最大限制(" + (length - 1000) + "个)!");
        }
        // When the text wraps to more than 30 lines, one character is removed: the one just before
        // a collapsed cursor that sits inside the text, or otherwise the last one. With the cursor
        // at 10 in a 50-character text, index 9 is dropped. setText runs this watcher again on the
        // result.
        if (remarkInput.getLineCount() > 30) {
            String newStr;
            String str = s.toString();
            int cursorIndex = remarkInput.getSelectionStart();
            int cursorEndIndex = remarkInput.getSelectionEnd();
            if (cursorIndex == cursorEndIndex && cursorIndex < str.length() && cursorIndex >= 1) {
                newStr = str.substring(0, cursorIndex - 1) + str.substring(cursorIndex);
            } else {
                newStr = str.substring(0, s.length() - 1);
            }
            remarkInput.setText(newStr);
            // The cursor moves to the end even when the character was removed from the middle.
            remarkInput.setSelection(remarkInput.getText().length());
            ToastUtils.showShort("文字被截取,因为文字已经超出最大行数!");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the views, and the listeners must be
        // attached before initData fills in the text.
        setContentView(R.layout.activity_record_remark);
        initViews();
        initListener();
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handlePermissionsResult(requestCode, permissions, grantResults, this, () -> saveRemark());
    }
}
