/*
 * Edits one list of lucky integers, a switch that expands or collapses its input area, and a color
 * chosen from a picker dialog. initState restores the color, switch and list from SharedPrefs and
 * measures the container, and toggles animate the container through a lazily built
 * CollapseAnimator. Choosing a color updates selectedColor and the swatch at once, but every value
 * is written only on submit. Submit goes through PermissionHelper, then parses the list, stores
 * the list, switch state and color, posts on key_lucky_numbers_equal_color and closes. A parse
 * error stops the save and keeps the page open.
 */
package com.bravetix;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import cn.bigorange.app.libcommon.views.CommonTitleView;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.bravetix.utils.BaseActivity;

import app.local.SharedPrefs;
import app.local.StringUtils;

import java.util.List;

import helper.CollapseAnimator;
import util.ListUtils;
import tools.LogUtils;
import helper.PermissionHelper;

/**
 * 幸运数字页面
 */
public class LuckyNumbersActivity extends BaseActivity implements 
        CommonTitleView.OnCommonTitleBackClickListener,
        CommonTitleView.OnCommonTitleTxSubmitClickListener,
        CompoundButton.OnCheckedChangeListener,
        View.OnClickListener,
        ColorPickerDialogListener {

    private static final String TAG = "LuckyNumbersActivity";

    private CommonTitleView titleView;
    private Switch equalSwitch;
    private TextView colorView;
    private LinearLayout equalContainer;
    private EditText numbersInput;
    /**
     * Measured once in the first layout pass; it stays 0 until then.
     */
    private int equalContainerHeight = 0;
    private CollapseAnimator animator;

    // 幸运数字使用的颜色
    private int selectedColor = -3132877;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_numbers);

        bindViews();
        setupListeners();
        initState();
    }

    private void bindViews() {
        titleView = findViewById(R.id.mCommonTitleView);
        titleView.setOnCommonTitleBackClickListener(new CommonTitleView.OnCommonTitleBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        equalSwitch = findViewById(R.id.mLuckyNumbersEqualSwitch);
        colorView = findViewById(R.id.mLuckyNumbersColorView);
        equalContainer = findViewById(R.id.mLlLuckyNumbersEqual);
        numbersInput = findViewById(R.id.mLuckyNumbersEqualInput);
    }

    private void setupListeners() {
        // The activity itself becomes the back listener here, replacing the one set in bindViews;
        // both only call finish.
        titleView.setOnCommonTitleBackClickListener(this);
        titleView.setOnCommonTitleTxSubmitClickListener(this);
        colorView.setOnClickListener(this);
    }

    private void initState() {
        // 初始化颜色View
        selectedColor = SharedPrefs.getInt("lucky_numbers_equal_color_int", -3132877);
        // The swatch background and its hex label are refreshed together wherever selectedColor
        // changes: here, in defaultValueCLick and in onColorSelected.
        colorView.setBackground(createSwatchDrawable(selectedColor));
        colorView.setText(toHexColor(selectedColor));

        measureEqualLayout();

        // The listener is cleared before restoring the saved state so that setChecked does not
        // start an animation; the starting visibility comes from measureEqualLayout.
        equalSwitch.setOnCheckedChangeListener(null);
        equalSwitch.setChecked(SharedPrefs.getBoolean("checkbox_lucky_numbers_equal_open", false));
        equalSwitch.setOnCheckedChangeListener(this);

        // init numbers
        List<Integer> numbersEqual = SharedPrefs.getIntList("lucky_numbers_equal");
        // A null or empty stored list shows an empty field; otherwise the values are joined with
        // commas, so a list of 3 and 17 shows as 3,17.
        if (numbersEqual != null && numbersEqual.size() > 0) {
            numbersInput.setText(StringUtils.join(numbersEqual, ","));
        } else {
            numbersInput.setText("");
        }
    }

    /**
     * 将ARGB颜色转换成RGB字符串 例如：#808080
     *
     * @param color ARGB颜色
     * @return like #808080
     */
    private String toHexColor(int color) {
        // Masking with 0xFFFFFF drops the alpha byte, and %06X pads the result to six upper-case
        // hex digits, so 0xFF0000FF becomes #0000FF.
        return "#" + String.format("%06X", 0xFFFFFF & color);
    }

    private void measureEqualLayout() {
        // The container is forced visible so it is laid out and measured; after the first layout
        // pass the listener records the height, removes itself, and sets visibility from the
        // stored flag.
        equalContainer.setVisibility(View.VISIBLE);
        equalContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                equalContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                equalContainerHeight = equalContainer.getMeasuredHeight();
                LogUtils.debug(TAG, "addOnGlobalLayoutListener --> llLuckyNumbersEqualHeight:" + equalContainerHeight);

                boolean open = SharedPrefs.getBoolean("checkbox_lucky_numbers_equal_open", false);
                equalContainer.setVisibility(open ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * 保存输入内容，然后退出
     */
    private void saveAndExit() {
        saveNumbers();
    }

    private void saveNumbers() {
        // A null result means the input failed to parse or was out of range; nothing is saved and
        // the page stays open.
        List<Integer> listEqual = ListUtils.parseNumbers(numbersInput.getText().toString(),
                "幸运数字必须在范围-999999999~999999999之间！", "幸运数字 输入错误！");
        if (listEqual == null) {
            return;
        }

        // 保存数据
        SharedPrefs.putList("lucky_numbers_equal", listEqual);
        SharedPrefs.putValue("checkbox_lucky_numbers_equal_open", equalSwitch.isChecked());
        SharedPrefs.putValue("lucky_numbers_equal_color_int", selectedColor);
        // Posted on every successful save, even when the color did not change.
        LiveEventBus.get("key_lucky_numbers_equal_color").post(true);
        finish();
    }

    private void showColorPicker() {
        // Dialog id 0 is the only id that onColorSelected accepts, which ties the result back to
        // this picker.
        ColorPickerDialog.newBuilder()
                .setColor(selectedColor)
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setDialogId(0)
                .setDialogTitle(R.string.cpv_default_title)
                .setPresetsButtonText(R.string.cpv_presets)
                .setCustomButtonText(R.string.cpv_custom)
                .setSelectedButtonText(R.string.cpv_select)
                .show(this);
    }

    /**
     * 生成一个带边框的矩形drawable
     */
    public GradientDrawable createSwatchDrawable(@ColorInt int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The 1-pixel stroke in a fixed color is drawn around the rectangle filled with the chosen
        // color.
        drawable.setStroke(1, Color.parseColor("#505050"));
        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }

    @Override
    public void onBackClick() {
        finish();
    }

    /**
     * Turns the switch off and puts the default color back in the UI only; the list text is kept,
     * and nothing is stored until submit.
     */
    public void defaultValueCLick(View view) {
        equalSwitch.setChecked(false);
        selectedColor = -3132877;
        colorView.setBackground(createSwatchDrawable(selectedColor));
        colorView.setText(toHexColor(selectedColor));
    }

    @Override
    public void onSubmitClick() {
        // Saving runs only from the granted callback; if permissions have to be requested first,
        // the save resumes from onRequestPermissionsResult.
        PermissionHelper.checkPermissions(this, new PermissionHelper.OnPermissionsGrantedListener() {
            @Override
            public void onPermissionsGranted() {
                saveAndExit();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's answer to the helper with the same save callback, so a grant
        // completes the pending submit.
        PermissionHelper.handlePermissionsResult(requestCode, permissions, grantResults, this,
                new PermissionHelper.OnPermissionsGrantedListener() {
                    @Override
                    public void onPermissionsGranted() {
                        saveAndExit();
                    }
                });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogUtils.debug(TAG, "onCheckedChanged --> isChecked:" + isChecked + ", llLuckyNumbersEqualHeight:" + equalContainerHeight);
        // The animator is built on the first toggle with the height recorded by then, which is 0
        // if the layout pass has not run yet.
        if (animator == null) {
            animator = new CollapseAnimator(equalContainer, equalContainerHeight);
        }
        if (isChecked) {
            animator.expand();
        } else {
            animator.collapse();
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the color swatch open the picker.
        if (v.getId() == R.id.mLuckyNumbersColorView) {
            showColorPicker();
        }
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Only results from the dialog shown with id 0 are taken; the new color is held in memory
        // until submit stores it.
        if (dialogId == 0) {
            selectedColor = color;
            colorView.setBackground(createSwatchDrawable(selectedColor));
            colorView.setText(toHexColor(selectedColor));
        }
    }

    /**
     * Closing the picker without choosing a color leaves selectedColor as it was.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }
}
