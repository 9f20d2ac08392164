/*
 * Binds Record rows to list item views. The constructor loads the two selection icons once and
 * estimates how many characters fit on one row, and truncateText uses that estimate to shorten the
 * numbers text. convert clears every view before filling it, because holders are reused and would
 * otherwise keep the previous record's values. setSelectMode only flips a flag, so it affects only
 * rows bound after the call.
 */
package com.bravetix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import cn.bigorange.app.libcommon.BaseApplication;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravetix.R;
import com.bravetix.entity.Record;

import app.local.StringUtils;

import java.util.List;

public class RecordAdapter extends BaseQuickAdapter<Record, BaseViewHolder> {

    /**
     * When true, convert shows the icon on each row, filled or empty according to
     * Record.isSelected.
     */
    private boolean selectMode;
    private final Drawable selectedIcon;
    private final Drawable unselectedIcon;
    private final int subLength;


    public RecordAdapter(int layoutResId, List<Record> data) {
        super(layoutResId, data);
        Context application = BaseApplication.getContext();
        selectedIcon = ContextCompat.getDrawable(application, R.drawable.ic_round_selected_24dp);
        unselectedIcon = ContextCompat.getDrawable(application, R.drawable.ic_round_unselected_24dp);

        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        // 10dp of margin, for example 30px at density 3, which leaves 1050px of a 1080px-wide
        // screen.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics));

        // 可用宽度（屏幕宽度减去边距）
        int screenWidth = displayMetrics.widthPixels - padding;
        TextPaint textPaint = new TextPaint();
        // The characters-per-row estimate is the usable width divided by the width of one comma at
        // 12sp, so a 9px comma gives round(1050 / 9) = 117. A zero width would make the quotient
        // infinite, which Math.round turns into Integer.MAX_VALUE, so nothing would be cut.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics));

        /*
        以字符 "," 的宽度估算一行大约能容纳的字符数，用于截断过长的号码文本
         */
        subLength = Math.round((screenWidth * 1.0f) / textPaint.measureText(",", 0, 1));
        Log.d("RecordAdapter", "subLength: " + subLength);

    }

    /**
     * Longer text keeps subLength - 1 characters plus three dots, so 130 characters with subLength
     * 117 become 116 + 3 = 119. Null, empty or short text is returned as is.
     */
    private String truncateText (String text) {
        if (StringUtils.isNotEmpty(text) && subLength > 1 && text.length() > subLength) {
            return text.substring(0, subLength - 1).concat("...");
        }
        return text;
    }


    @Override
    protected void convert(BaseViewHolder viewHolder, Record item) {
        if (viewHolder == null) {
            return;
        }
        // Clearing first stops a recycled holder from showing the previous record's text, remark
        // block or icon, and a null item then stays blank.
        viewHolder.setText(R.id.record_id, "");
        viewHolder.setText(R.id.record_rule, "");
        viewHolder.setText(R.id.record_amount, "");
        viewHolder.setText(R.id.record_createTime, "");
        viewHolder.setText(R.id.record_date, "");
        viewHolder.setText(R.id.record_numbers, "");
        viewHolder.setText(R.id.record_remark, "");
        viewHolder.getView(R.id.remark_content).setVisibility(View.GONE);
        ImageView selectedImageView = viewHolder.getView(R.id.selected);
        selectedImageView.setImageDrawable(unselectedIcon);
        selectedImageView.setVisibility(View.GONE);

        if (item == null) {
            return;
        }

        viewHolder.setText(R.id.record_id, String.valueOf(item.getId()));
        // Source mode 1 shows a fixed label, and any other mode shows the min–max range.
        if (item.getSourceMode() == 1) {
            viewHolder.setText(R.id.record_rule, "自定义数据");
        } else {
            viewHolder.setText(R.id.record_rule, "范围: " +  item.getMin() + " - " +  item.getMax());
        }
        viewHolder.setText(R.id.record_amount, String.valueOf(item.getAmount()));
        // This view gets a yes/no label from isRepeat, where any positive value counts as yes.
        viewHolder.setText(R.id.record_createTime, item.getIsRepeat() > 0 ? "是" : "否");
        viewHolder.setText(R.id.record_date, item.getDate() == null ? "" : item.getDate().trim());
        viewHolder.setText(R.id.record_numbers, truncateText(item.getGeneratedNumbers() == null ? "" : item.getGeneratedNumbers().trim()));
        if (StringUtils.isNotEmpty(item.getRemark())) {
            viewHolder.setText(R.id.record_remark, item.getRemark());
            viewHolder.getView(R.id.remark_content).setVisibility(View.VISIBLE);
        }

        if (selectMode) {
            if (item.isSelected()) {
                selectedImageView.setImageDrawable(selectedIcon);
            } else {
                selectedImageView.setImageDrawable(unselectedIcon);
            }
            selectedImageView.setVisibility(View.VISIBLE);
        }

    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }
}
