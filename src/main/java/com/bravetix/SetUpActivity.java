/*
 * Settings screen for a random number generator. In onCreate, bindViews, setupListeners and
 * loadSettings run in that order: they look up the views, attach the listeners, and then restore
 * values from SharedPrefs into the inputs, spinners and radio group. The submit action goes
 * through PermissionHelper into validateAndSave. That method parses and range-checks each input,
 * gates wider ranges and larger counts behind PaymentManager status, writes the settings back
 * under the keys loadSettings reads, and finishes with a result code. Two collapsible panels are
 * measured once after their first layout pass, so that CollapseAnimator can animate them to full
 * height.
 */
package com.bravetix;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import cn.bigorange.app.alipay.activity.PaymentMethodActivity2;
import cn.bigorange.app.libcommon.views.CommonTitleView;

import com.bravetix.utils.BaseActivity;

import app.local.PaymentManager;
import app.local.SharedPrefs;
import app.local.StringUtils;
import app.local.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import filter.RangeInputFilter;

import helper.CollapseAnimator;
import util.ListUtils;
import tools.LogUtils;
import helper.PermissionHelper;
import util.SoundPlayer;

import dialog.DialogBuilder;

/**
 * 随机生成数字设置页面
 */
public class SetUpActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, DialogBuilder.DialogListener, CommonTitleView.OnCommonTitleBackClickListener, CommonTitleView.OnCommonTitleTxSubmitClickListener {

    /**
     * 自定义title
     */
    private EditText titleInput;
    /**
     * 几组
     */
    private EditText amountInput;
    /**
     * 排序方式
     */
    private AppCompatSpinner sortSpinner;
    /**
     * 分隔符号
     */
    private CollapseAnimator separatorAnimator;
    /**
     * Panel holding the custom separator input. It is shown only when the separator spinner is at
     * position 3, and separatorAnimator expands and collapses it.
     */
    private LinearLayout customSeparatorLayout;
    private AppCompatSpinner separatorSpinner;
    private EditText customSeparatorInput;
    /**
     * 动画执行的高度
     */
    private int customSeparatorHeight;
    /**
     * 是否重复/每个数字可出现的次数
     */
    private CollapseAnimator repeatAnimator;
    /**
     * Panel holding the max-repeat input. It is shown only when the repeat mode spinner is at
     * position 2.
     */
    private LinearLayout customMaxRepeatLayout;
    private AppCompatSpinner repeatModeSpinner;
    private EditText maxRepeatInput;
    /**
     * 动画执行的高度
     */
    private int maxRepeatHeight;
    /**
     * 数字长度
     */
    private AppCompatSpinner digitLengthSpinner;
    /**
     * 随机范围 vs 自定义
     */
    private EditText minInput;
    private EditText maxInput;
    /**
     * Panel with the min and max inputs, used when the source mode index is 0. customNumbersLayout
     * is its counterpart for index 1, and showRange and showCustomNumbers each hide one panel and
     * show the other.
     */
    private LinearLayout rangeLayout;
    private LinearLayout customNumbersLayout;
    /**
     * Child order matters here: a child's position is the saved source_mode value. loadSettings
     * reads it back with getChildAt, and getCheckedSourceIndex computes it with indexOfChild.
     */
    private RadioGroup sourceModeGroup;
    /**
     * Free text of integers split on commas (ASCII or full-width), the enumeration comma,
     * asterisks or whitespace. sortCustomNumbers and validateAndSave use the same split pattern.
     */
    private EditText customNumbersInput;
    private Button resetButton;

    private CommonTitleView titleView;

    /**
     * Built during instance construction, before onCreate runs. validateAndSave asks it for the
     * payment status each time a paid limit is crossed.
     */
    private final PaymentManager paymentManager = new PaymentManager(this);

    private void showCustomNumbers() {
        rangeLayout.setVisibility(View.GONE);
        customNumbersLayout.setVisibility(View.VISIBLE);
    }

    private void showRange() {
        customNumbersLayout.setVisibility(View.GONE);
        rangeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the panel visible so the next layout pass gives it a real measured height, then
     * captures that height and hides the panel unless the saved repeat mode is 2. The listener
     * removes itself on its first call, so later layouts leave maxRepeatHeight alone; until that
     * pass runs the height stays 0.
     */
    private void initMaxRepeatLayout() {
        customMaxRepeatLayout.setVisibility(View.VISIBLE);
        ViewTreeObserver vto_llMaxRepeatCount = customMaxRepeatLayout.getViewTreeObserver();
        vto_llMaxRepeatCount.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                customMaxRepeatLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this); //删除
                maxRepeatHeight = customMaxRepeatLayout.getMeasuredHeight();
                LogUtils.debug("SetUpActivity", "addOnGlobalLayoutListener --> llCustomMaxRepeatCountHeight:" + maxRepeatHeight);

                int position = SharedPrefs.getInt("spinner_repeat_mode", 0);
                customMaxRepeatLayout.setVisibility(position != 2 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Same measure-then-hide sequence as initMaxRepeatLayout, for the separator panel. The panel
     * stays visible only when the saved spinner_separator is 3.
     */
    private void initSeparatorLayout() {
        customSeparatorLayout.setVisibility(View.VISIBLE);
        ViewTreeObserver vto_llCustomSeparator = customSeparatorLayout.getViewTreeObserver();
        vto_llCustomSeparator.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                customSeparatorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this); //删除
                customSeparatorHeight = customSeparatorLayout.getMeasuredHeight();
                LogUtils.debug("SetUpActivity", "addOnGlobalLayoutListener --> llCustomSeparatorHeight:" + customSeparatorHeight);

                int position = SharedPrefs.getInt("spinner_separator", 0);
                customSeparatorLayout.setVisibility(position != 3 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Returns the checked button's position among the group's children, not its view id, so the
     * value lines up with getChildAt in loadSettings. With a null group or no checked button (id
     * -1) it falls back to 0, the range mode.
     */
    private int getCheckedSourceIndex(RadioGroup group) {
        if (group != null) {
            // 获取选中单选按钮的id
            int checkedId = group.getCheckedRadioButtonId();
            if (checkedId != -1) {
                // 获取选中单选按钮的索引
                return group.indexOfChild(group.findViewById(checkedId));
            }
        }
        //默认是随机范围
        return 0;
    }

    /**
     * Restores every setting from SharedPrefs, using the same defaults as the reset button: title
     * falls back to the app name string, amount 1, min 0, max 100, max repeat 1, and every spinner
     * and radio position 0. It needs the views from bindViews, and checking the radio button here
     * fires the group listener attached in setupListeners.
     */
    private void loadSettings() {
        String title = SharedPrefs.getString2("custom_title", "");
        // A blank or missing saved title is replaced by the app name, so the field is not empty
        // after loading.
        if (!StringUtils.isNotEmpty(title)) {
            title = getResources().getString(R.string.app_main_name);
        }
        titleInput.setText(title);

        int amount = SharedPrefs.getInt("amount", 1);
        amountInput.setText(String.valueOf(amount));

        int position = SharedPrefs.getInt("spinner_sort", 0);
        sortSpinner.setSelection(position);

        String separator = SharedPrefs.getString2("custom_separator", "");
        customSeparatorInput.setText(separator);

        int maxRepeat = SharedPrefs.getInt("custom_max_repeat_count", 1);
        maxRepeatInput.setText(String.valueOf(maxRepeat));

        // The panel is made visible here and measured on a later layout pass, while the spinner
        // selection below is applied straight away.
        initSeparatorLayout();

        // The item listener is cleared before the saved position is restored, and a new listener
        // that drives the expand and collapse animation is attached afterwards.
        separatorSpinner.setOnItemSelectedListener(null);
        int separatorPosition = SharedPrefs.getInt("spinner_separator", 0);
        separatorSpinner.setSelection(separatorPosition, true);

        separatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.debug("SetUpActivity", "onItemSelected --> position:" + position + ", llCustomSeparatorHeight:" + customSeparatorHeight);
                // The animator is created on the first selection event and keeps the height value
                // current at that moment. The measurement from initSeparatorLayout therefore
                // becomes the expand target only if it has run by then.
                if (separatorAnimator == null) {
                    separatorAnimator = new CollapseAnimator(customSeparatorLayout, customSeparatorHeight);
                }
                if (position == 3) {//自定义分隔符号
                    separatorAnimator.expand();
                } else {
                    separatorAnimator.collapse();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same sequence for the repeat mode spinner: start measuring the panel, restore the
        // position with no listener, then attach the expand/collapse listener.
        initMaxRepeatLayout();

        repeatModeSpinner.setOnItemSelectedListener(null);
        int repeatModePosition = SharedPrefs.getInt("spinner_repeat_mode", 0);
        repeatModeSpinner.setSelection(repeatModePosition, true);

        repeatModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.debug("SetUpActivity", "onItemSelected --> position:" + position + ", llCustomMaxRepeatCountHeight:" + maxRepeatHeight);

                // Created lazily, like separatorAnimator; its expand target is maxRepeatHeight as
                // it stands at the first selection.
                if (repeatAnimator == null) {
                    repeatAnimator = new CollapseAnimator(customMaxRepeatLayout, maxRepeatHeight);
                }
                if (position == 2) {//自定义数字最多出现次数
                    repeatAnimator.expand();
                } else {
                    repeatAnimator.collapse();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        digitLengthSpinner.setSelection(SharedPrefs.getInt("spinner_digit_length", 0));

        int min = SharedPrefs.getInt("min", 0);
        minInput.setText(String.valueOf(min));
        int max = SharedPrefs.getInt("max", 100);
        maxInput.setText(String.valueOf(max));

        //读取用户保存的自定义随机数字来源
        List<Integer> numbers = SharedPrefs.getIntList("custom_source_numbers");
        // The stored list is shown comma-joined, and a null or empty list gives an empty field.
        // For example, a saved [3, 7, 7] appears as "3,7,7", duplicates included.
        if (numbers != null && numbers.size() > 0) {
            customNumbersInput.setText(StringUtils.join(numbers, ","));
        } else {
            customNumbersInput.setText("");
        }

        int sourceModeIndex = SharedPrefs.getInt("source_mode", 0);
        // The saved index is used directly as a child position, matching the index
        // getCheckedSourceIndex produced when it was saved.
        RadioButton rbSelSource = (RadioButton) sourceModeGroup.getChildAt(sourceModeIndex);
        rbSelSource.setChecked(true);
        // setChecked above has already notified the group listener; this sets the visible panel
        // directly as well.
        if (sourceModeIndex == 1/*自定义数字来源*/) {
            showCustomNumbers();
        } else {
            showRange();
        }
    }

    /**
     * Wires the title bar, radio group, reset button and three sort icons. Every reference comes
     * from fields set in bindViews or from findViewById, so this must run after bindViews.
     */
    private void setupListeners() {
        titleView.setOnCommonTitleBackClickListener(this);
        titleView.setOnCommonTitleTxSubmitClickListener(this);

        // The anonymous listener first hands the change to the activity's own onCheckedChanged,
        // which plays a sound only for a tap. It then swaps the visible panel by comparing against
        // the custom-source button id.
        sourceModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                SetUpActivity.this.onCheckedChanged(radioGroup, checkedId);
                if (checkedId == R.id.rb_source_custom) {
                    showCustomNumbers();
                } else {
                    showRange();
                }
            }
        });
        resetButton.setOnClickListener(this);

        // The three icons map to sort types 1 (ascending), 2 (descending) and 3 (shuffle) in
        // sortCustomNumbers.
        findViewById(R.id.iv_sort_asc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortCustomNumbers(1);
            }
        });
        findViewById(R.id.iv_sort_desc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortCustomNumbers(2);
            }
        });
        findViewById(R.id.iv_sort_rand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortCustomNumbers(3);
            }
        });
    }

    /**
     * Looks up every view in activity_set_up and attaches input filters. RangeInputFilter bounds
     * amount and max repeat to 1..9999 and min and max to ±999999999; the same bounds reappear as
     * checks in validateAndSave and sortCustomNumbers.
     */
    private void bindViews() {
        titleView = findViewById(R.id.ctv_custom_title);

        titleInput = findViewById(R.id.et_custom_title);
        amountInput = findViewById(R.id.et_amount);
        amountInput.setFilters(new InputFilter[]{new RangeInputFilter(1, 9999)});

        minInput = findViewById(R.id.et_min);
        minInput.setFilters(new InputFilter[]{new RangeInputFilter(-999999999, 999999999)});
        maxInput = findViewById(R.id.et_max);
        maxInput.setFilters(new InputFilter[]{new RangeInputFilter(-999999999, 999999999)});

        sortSpinner = findViewById(R.id.spinner_random_sort);

        customSeparatorLayout = findViewById(R.id.ll_custom_separator);
        separatorSpinner = findViewById(R.id.spinner_separator);
        customSeparatorInput = findViewById(R.id.et_custom_separator);

        customMaxRepeatLayout = findViewById(R.id.ll_custom_max_repeat_count);
        repeatModeSpinner = findViewById(R.id.spinner_random_repeat_mode);
        maxRepeatInput = findViewById(R.id.et_custom_max_repeat_count);
        maxRepeatInput.setFilters(new InputFilter[]{new RangeInputFilter(1, 9999)});

        digitLengthSpinner = findViewById(R.id.spinner_digit_length);
        rangeLayout = findViewById(R.id.ll_source_numbers);
        customNumbersLayout = findViewById(R.id.ll_custom_numbers);
        sourceModeGroup = findViewById(R.id.rg_numbers_source);
        customNumbersInput = findViewById(R.id.et_custom_source_numbers);
        // Sets the raw input type to a numeric class with the decimal flag; parsing later rejects
        // any entry that is not an integer.
        customNumbersInput.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        resetButton = findViewById(R.id.btn_reset);
    }

    /**
     * Reorders the numbers in the custom field in place: the text is split, each piece is parsed
     * and range-checked, and the list is joined back with commas. An unknown type, empty text or
     * an empty parse result returns early and leaves the field untouched, and a bad token shows a
     * toast and returns as well. For example, " 3，1 2" trims to "3，1 2", splits to [3, 1, 2], and
     * type 1 writes "1,2,3".
     */
    private void sortCustomNumbers(int type) {
        if (type != 1 && type != 2 && type != 3) {
            return;
        }
        String customNums = StringUtils.trimOrNull(customNumbersInput.getText().toString());
        if (StringUtils.isEmpty(customNums)) {
            return;
        }
        // A leading separator yields an empty first piece, so ",5" splits to ["", "5"]; the empty
        // check in the loop skips it.
        String[] arr = customNums.split("[、，,*\\s]+");
        if (arr.length <= 0) {
            return;
        }
        List<Integer> list = new ArrayList<>();
        for (String str : arr) {
            str = StringUtils.trimOrNull(str);
            if (StringUtils.isNotEmpty(str)) {
                try {
                    // A value beyond int range makes parseInt throw NumberFormatException, so it
                    // reaches the input-error toast rather than the range check.
                    int num = Integer.parseInt(str);
                    if (num < -999999999 || num > 999999999) {
                        ToastUtils.showShort("自定义数据 数字必须在范围-999999999~999999999之间！");
                        return;
                    }
                    list.add(num);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ToastUtils.showShort("自定义数字来源 " + "输入错误！");
                    return;
                }
            }
        }
        if (list.size() <= 0) {
            return;
        }
        if (type == 1) {//从小到大
            Collections.sort(list);
        } else if (type == 2) {//从大到小
            Collections.sort(list, Collections.reverseOrder());
        } else if (type == 3) {//随机
            Collections.shuffle(list);
        }
        customNums = StringUtils.join(list, ",");
        customNumbersInput.setText(customNums);
        // Moves the cursor to the end, since the whole text has just been replaced.
        customNumbersInput.setSelection(customNumbersInput.getText().length());
    }

    @Override
    public void onViewAction(View view, int type) {
    }

    private void onSubmit() {
        validateAndSave();
    }

    /**
     * Checks run in a fixed order: min/max parsing and order, paid range limits, custom numbers,
     * amount, repeat feasibility, the paid amount limit, then max repeat. The first failure shows
     * a toast or a payment dialog and returns without saving; only when every check passes are the
     * settings written and the screen finished.
     */
    private void validateAndSave() {
        //判断输入框的数据
        String sMin = StringUtils.trimOrNull(minInput.getText().toString());
        String sMax = StringUtils.trimOrNull(maxInput.getText().toString());
        if (StringUtils.isBlank(sMin) || StringUtils.isBlank(sMax)) {
            ToastUtils.showShort("最小值或最大值不能为空！");
            return;
        }
        int min, max;
        try {
            min = Integer.parseInt(sMin);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("最小值输入错误！");
            return;
        }
        try {
            max = Integer.parseInt(sMax);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("最大值输入错误！");
            return;
        }
        // Equal values are refused as well, so a saved range always holds at least two numbers.
        if (min >= max) {
            ToastUtils.showShort("最大值必须大于最小值！");
            return;
        }

        // A minimum below -10000 needs a VALID payment status. NEVER_PAID and EXPIRED get
        // different dialog texts, and any other non-VALID status still returns before saving, with
        // no dialog.
        if (min < -10000) {
            PaymentManager.PaymentStatus status = paymentManager.getPaymentStatus();
            if (status != PaymentManager.PaymentStatus.VALID) {//未支付或已过期
                if (status == PaymentManager.PaymentStatus.NEVER_PAID) {
                    showPaymentDialog("支付提示", "随机数的最小值 ≥ -10000 可以免费使用，最小值 < -10000 是收费功能。\n只需支付10元，即可获得收费功能一年的使用权限，即可在一年内无限制使用APP所有功能");
                } else if (status == PaymentManager.PaymentStatus.EXPIRED) {
                    showPaymentDialog("收费功能过期提示", "随机数的最小值 ≥ -10000 可以免费使用，最小值 < -10000 是收费功能。\n当前收费功能已过期（已满一年），只需支付10元即可续费，即可获得收费功能一年的使用权限，即可在一年内无限制使用APP所有功能");
                }
                return;
            }
        }
        // The same gate for a maximum above 10000, checked separately. A range such as
        // -20000..20000 stops at the first gate.
        if (max > 10000) {
            PaymentManager.PaymentStatus status = paymentManager.getPaymentStatus();
            if (status != PaymentManager.PaymentStatus.VALID) {//未支付或已过期
                if (status == PaymentManager.PaymentStatus.NEVER_PAID) {
                    showPaymentDialog("支付提示", "随机数的最大值 ≤ 10000 可以免费使用，最大值 > 10000 是收费功能。\n只需支付10元，即可获得收费功能一年的使用权限，即可在一年内无限制使用APP所有功能");
                } else if (status == PaymentManager.PaymentStatus.EXPIRED) {
                    showPaymentDialog("收费功能过期提示", "随机数的最大值 ≤ 10000 可以免费使用，最大值 > 10000 是收费功能。\n当前收费功能已过期（已满一年），只需支付10元即可续费，即可获得收费功能一年的使用权限，即可在一年内无限制使用APP所有功能");
                }
                return;
            }
        }

        // The custom field is parsed whichever source mode is checked, so an entry that does not
        // parse also stops saving in range mode. Duplicates stay in filteredList and are saved as
        // they are.
        String sCustomSource = StringUtils.trimOrNull(customNumbersInput.getText().toString());
        List<Integer> filteredList = new ArrayList<>();
        if (StringUtils.isNotBlank(sCustomSource)) {
            String[] arr = sCustomSource.split("[、，,*\\s]+");
            if (arr.length > 0) {
                for (String str : arr) {
                    str = StringUtils.trimOrNull(str);
                    if (StringUtils.isNotBlank(str)) {
                        Integer num;
                        try {
                            num = Integer.valueOf(str);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            ToastUtils.showShort("自定义数字来源 " + "输入错误！");
                            return;
                        }
                        if (num < -999999999 || num > 999999999) {
                            ToastUtils.showShort("自定义数据 数字必须在范围-999999999~999999999之间！");
                            return;
                        }
                        filteredList.add(num);
                    }
                }
            }
        }

        // An empty amount field counts as 1.
        String sAmount = "1";
        String tmpSAmount = StringUtils.trimOrNull(amountInput.getText().toString());
        if (!StringUtils.isBlank(tmpSAmount)) {
            sAmount = tmpSAmount;
        }
        int amount = 1;
        try {
            amount = Integer.parseInt(sAmount);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("生成随机数的数量输入错误！");
            return;
        }
        if (amount > 9999) {
            ToastUtils.showShort("生成随机数的数量不能超过9999个！");
            return;
        }

        // Repeat mode position 0 forbids repeats, so the amount cannot exceed the number of
        // distinct candidates. With min 0 and max 100 there are 101 values, so an amount of 102 is
        // refused. max - min + 1 stays inside int because the input filters keep both ends within
        // ±999999999, giving at most 1999999999.
        int sourceModeIndex = getCheckedSourceIndex(sourceModeGroup);
        if (sourceModeIndex == 0/*随机范围*/) {
            int selIndex = repeatModeSpinner.getSelectedItemPosition();
            if ((selIndex == 0 /*不重复*/) && (amount > max - min + 1)) {
                ToastUtils.showShort("不允许重复时，一次生成随机数的数量不能超出【随机数范围】的实际总量！");
                return;
            }
        } else if (sourceModeIndex == 1/*自定义数字来源*/) {
            // Only distinct values count: for "5,5,7" the size is 2, so an amount of 3 with no
            // repeats is refused.
            List<Integer> listSource = ListUtils.distinct(filteredList);
            if (listSource.size() <= 0) {
                ToastUtils.showShort("数据来源选择自定义数据时，【自定义数据】内容不能为空！");
                return;
            }
            int selIndex = repeatModeSpinner.getSelectedItemPosition();
            if ((selIndex == 0 /*不重复*/) && (amount > listSource.size())) {
                ToastUtils.showShort("不允许重复时，一次生成随机数的数量不能超出【自定义数据】(去重之后)的实际总量！");
                return;
            }
        }

        // This paid gate runs after the feasibility checks, so an impossible request gets the
        // feasibility toast before any payment dialog.
        if (amount > 10) {
            PaymentManager.PaymentStatus status = paymentManager.getPaymentStatus();
            if (status != PaymentManager.PaymentStatus.VALID) {//未支付或已过期
                if (status == PaymentManager.PaymentStatus.NEVER_PAID) {
                    showPaymentDialog("支付提示", "一次生成随机数的数量 ≤ 10 可以免费使用，数量 > 10 是收费功能。\n只需支付10元，即可获得收费功能一年的使用权限，即可在一年内无限制使用APP所有功能");
                } else if (status == PaymentManager.PaymentStatus.EXPIRED) {
                    showPaymentDialog("收费功能过期提示", "一次生成随机数的数量 ≤ 10 可以免费使用，数量 > 10 是收费功能。\n当前收费功能已过期（已满一年），只需支付10元即可续费，即可获得收费功能一年的使用权限，即可在一年内无限制使用APP所有功能");
                }
                return;
            }
        }

        // An empty max-repeat field counts as 1, the same default that loadSettings and the reset
        // button use.
        String sMaxRepeat = "1"; // 默认值
        String tmpSMaxRepeat = StringUtils.trimOrNull(maxRepeatInput.getText().toString());
        if (!StringUtils.isBlank(tmpSMaxRepeat)) {
            sMaxRepeat = tmpSMaxRepeat;
        }

        int maxRepeat = 1; // 默认值
        //检查用户输入的“每个数字可出现的次数”是否合法
        try {
            maxRepeat = Integer.parseInt(sMaxRepeat);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("每个数字最多出现次数输入错误！");
            return;
        }
        if (maxRepeat > 9999) {
            ToastUtils.showShort("每个数字最多出现次数不能超过9999个次！");
            return;
        }

        //保存用户设置
        SharedPrefs.putValue("custom_title", titleInput.getText().toString());
        SharedPrefs.putValue("min", min);
        SharedPrefs.putValue("max", max);
        SharedPrefs.putValue("amount", amount);
        SharedPrefs.putValue("spinner_sort", sortSpinner.getSelectedItemPosition());
        SharedPrefs.putValue("spinner_separator", separatorSpinner.getSelectedItemPosition());
        SharedPrefs.putValue("custom_separator", customSeparatorInput.getText().toString());
        SharedPrefs.putValue("spinner_repeat_mode", repeatModeSpinner.getSelectedItemPosition());
        SharedPrefs.putValue("custom_max_repeat_count", maxRepeat);
        SharedPrefs.putValue("spinner_digit_length", digitLengthSpinner.getSelectedItemPosition());

        SharedPrefs.putValue("source_mode", sourceModeIndex);//0：随机范围 1：自定义数字来源
        //保存用户自定义的随机数字来源
        SharedPrefs.putList("custom_source_numbers", filteredList);

        //返回生成页
        setResult(666, null);
        finish();
    }

    /**
     * Builds a dialog of type 1 with pay and cancel buttons that cannot be dismissed by back or an
     * outside touch. It is shown with this activity, which implements
     * DialogBuilder.DialogListener.
     */
    private void showPaymentDialog(String title, String message) {
        DialogBuilder.create()
                .setType(1)
                .setTitle(title)
                .setMessage(message)
                .setPositiveText("立即支付")
                .setNegativeText("取消")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show(this);
    }

    /**
     * Opens the payment method screen; the view and type arguments are not used.
     */
    @Override
    public void onPayClick(View view, int type) {
        Intent intent = new Intent(this, PaymentMethodActivity2.class);
        startActivity(intent);
    }

    /**
     * Hands the permission result to PermissionHelper along with onSubmit as the follow-up action,
     * so submission can continue from here as well as from onSubmitClick.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handlePermissionsResult(requestCode, permissions, grantResults, this, () -> onSubmit());
    }

    @Override
    public void onBackClick() {
        finish();
    }

    /**
     * Submission goes through PermissionHelper.checkPermissions with onSubmit as the callback,
     * rather than calling validateAndSave directly.
     */
    @Override
    public void onSubmitClick() {
        PermissionHelper.checkPermissions(this, () -> onSubmit());
    }

    /**
     * Views are bound first, listeners attached second, and saved values loaded last, so restoring
     * the radio selection already passes through the group listener.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up);

        bindViews();
        setupListeners();
        loadSettings();
    }

    @Override
    protected void onPause() {
        // Any running SoundPlayer work is stopped when this screen is paused.
        SoundPlayer.getInstance().stop();
        super.onPause();
    }

    /**
     * Each of these public View handlers starts one further settings screen with no extras.
     */
    public void colorClick(View view) {
        startActivity(new Intent(SetUpActivity.this, ColorActivity.class));
    }

    public void danClick(View view) {
        startActivity(new Intent(SetUpActivity.this, DanActivity.class));
    }

    public void excludeNumbersClick(View view) {
        startActivity(new Intent(SetUpActivity.this, ExcludeNumbersActivity.class));
    }

    public void filterNumbersClick(View view) {
        startActivity(new Intent(SetUpActivity.this, FilterNumbersActivity.class));
    }

    public void luckyNumbersClick(View view) {
        startActivity(new Intent(SetUpActivity.this, LuckyNumbersActivity.class));
    }

    /**
     * For a tapped button, plays the SoundPlayer entry whose index is the button's child position
     * in the group.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group != null) {
            View rb = group.findViewById(checkedId);
            // isPressed() is true only for a tap on the button, so a programmatic setChecked
            // (loadSettings, reset) does not reach SoundPlayer.
            if (null != rb && rb.isPressed()) {
                int index = group.indexOfChild(rb);
                SoundPlayer.getInstance().play(index);
            }
        }
    }

    /**
     * Resets the inputs, spinners and title to the defaults loadSettings uses, but leaves the
     * custom numbers text alone. Checking child 0 fires the group listener, which switches back to
     * the range panel. Nothing is stored until a later successful submit.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reset) {
            minInput.setText("0");
            maxInput.setText("100");
            amountInput.setText("1");
            sortSpinner.setSelection(0);
            separatorSpinner.setSelection(0);
            customSeparatorInput.setText("");
            repeatModeSpinner.setSelection(0);
            maxRepeatInput.setText("1");
            digitLengthSpinner.setSelection(0);
            titleInput.setText(getResources().getString(R.string.app_main_name));
            RadioButton rbSelSource = (RadioButton) sourceModeGroup.getChildAt(0);
            rbSelSource.setChecked(true);
        }
    }

    public void seedClick(View view) {
        startActivity(new Intent(SetUpActivity.this, SeedActivity.class));
    }

    public void shockShakeClick(View view) {
        startActivity(new Intent(SetUpActivity.this, ShockShakeActivity.class));
    }

    public void soundClick(View view) {
        startActivity(new Intent(SetUpActivity.this, SoundActivity.class));
    }

    public void speechClick(View view) {
        startActivity(new Intent(SetUpActivity.this, SpeechActivity.class));
    }

    public void textSizeClick(View view) {
        startActivity(new Intent(SetUpActivity.this, TextSizeActivity.class));
    }

    public void timerCLick(View view) {
        startActivity(new Intent(SetUpActivity.this, TimerActivity.class));
    }
}
