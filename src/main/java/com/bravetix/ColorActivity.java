/*
 * Lets the user pick the text and background colors used for results. The colors are loaded from
 * SharedPrefs into two fields. Each swatch opens a color picker tagged with a dialog id, and
 * onColorSelected writes the chosen color into the matching field and redraws both swatches.
 * Nothing is saved until submit gets past PermissionHelper; then both values are stored, key_color
 * is posted and the screen closes. Pressing back drops any changes made here.
 */
package com.bravetix;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import cn.bigorange.app.libcommon.views.CommonTitleView;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.bravetix.utils.BaseActivity;

import app.local.SharedPrefs;

import helper.PermissionHelper;

/**
 * 颜色设置页面：生成结果的文字颜色和背景颜色
 */
public class ColorActivity extends BaseActivity implements
        CommonTitleView.OnCommonTitleBackClickListener,
        CommonTitleView.OnCommonTitleTxSubmitClickListener,
        View.OnClickListener,
        ColorPickerDialogListener {

    // 颜色选择对话框的id，onColorSelected 据此区分文字颜色和背景颜色
    private static final int DIALOG_TEXT_COLOR = 0;
    /**
     * Must differ from DIALOG_TEXT_COLOR, because the picker passes this id back to
     * onColorSelected to pick the field to change.
     */
    private static final int DIALOG_BACKGROUND_COLOR = 1;

    private CommonTitleView titleView;
    private TextView textColorView;
    private TextView backgroundColorView;

    // 文字颜色、背景颜色（默认值与生成页一致）
    private int textColor = -9211021;
    /**
     * The same default literals also appear in initState and defaultValueCLick, so all three
     * places must change together.
     */
    private int backgroundColor = -328966;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);

        bindViews();
        setupListeners();
        initState();
    }

    private void bindViews() {
        titleView = findViewById(R.id.ctv_title);
        textColorView = findViewById(R.id.tv_text_color);
        backgroundColorView = findViewById(R.id.tv_background_color);
    }

    private void setupListeners() {
        titleView.setOnCommonTitleBackClickListener(this);
        titleView.setOnCommonTitleTxSubmitClickListener(this);
        textColorView.setOnClickListener(this);
        backgroundColorView.setOnClickListener(this);
    }

    private void initState() {
        // If a key has never been saved, the field keeps the same default it started with.
        textColor = SharedPrefs.getInt("text_color_int", -9211021);
        backgroundColor = SharedPrefs.getInt("background_color_int", -328966);
        showColors();
    }

    private void showColors() {
        textColorView.setBackground(createSwatchDrawable(textColor));
        textColorView.setText(toHexColor(textColor));
        backgroundColorView.setBackground(createSwatchDrawable(backgroundColor));
        backgroundColorView.setText(toHexColor(backgroundColor));
    }

    /**
     * 将ARGB颜色转换成RGB字符串 例如：#808080
     */
    private String toHexColor(int color) {
        // The mask drops the alpha byte and %06X pads to six hex digits; for example, 0xFF0000FF
        // becomes 0x0000FF, shown as "#0000FF".
        return "#" + String.format("%06X", 0xFFFFFF & color);
    }

    /**
     * 生成一个带边框的矩形drawable
     */
    private GradientDrawable createSwatchDrawable(@ColorInt int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // A 1-pixel grey border keeps a swatch visible even when its color matches the page behind
        // it.
        drawable.setStroke(1, Color.parseColor("#505050"));
        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }

    private void showColorPicker(int dialogId, int color) {
        // The current color is preselected in the picker, and the dialog id comes back in
        // onColorSelected to choose which field to update.
        ColorPickerDialog.newBuilder()
                .setColor(color)
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setDialogId(dialogId)
                .setDialogTitle(R.string.cpv_default_title)
                .setPresetsButtonText(R.string.cpv_presets)
                .setCustomButtonText(R.string.cpv_custom)
                .setSelectedButtonText(R.string.cpv_select)
                .show(this);
    }

    private void saveColors() {
        SharedPrefs.putValue("text_color_int", textColor);
        SharedPrefs.putValue("background_color_int", backgroundColor);
        // 两个值都写入后再通知生成页
        LiveEventBus.get("key_color").post(true);
        finish();
    }

    /**
     * 只恢复界面上的颜色，点“完成”才保存
     */
    public void defaultValueCLick(View view) {
        textColor = -9211021;
        backgroundColor = -328966;
        showColors();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onSubmitClick() {
        // The same save action is passed to handlePermissionsResult below, so a save held up by a
        // permission request can still finish when the result arrives.
        PermissionHelper.checkPermissions(this, () -> saveColors());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handlePermissionsResult(requestCode, permissions, grantResults, this, () -> saveColors());
    }

    @Override
    public void onClick(View v) {
        // Taps on any other view with this listener are ignored.
        if (v.getId() == R.id.tv_text_color) {
            showColorPicker(DIALOG_TEXT_COLOR, textColor);
        } else if (v.getId() == R.id.tv_background_color) {
            showColorPicker(DIALOG_BACKGROUND_COLOR, backgroundColor);
        }
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // 选中的颜色先留在界面上，点“完成”才保存
        if (dialogId == DIALOG_TEXT_COLOR) {
            textColor = color;
        } else if (dialogId == DIALOG_BACKGROUND_COLOR) {
            backgroundColor = color;
        }
        showColors();
    }

    /**
     * Dismissing without a selection leaves both fields unchanged.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }
}
