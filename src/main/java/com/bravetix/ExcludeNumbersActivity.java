/*
 * Edits two exclusion lists, "equal" and "contain", each with its own switch and collapsible
 * input. Both containers are made visible and measured after the first layout, so that each lazily
 * created CollapseAnimator uses a real height. The switches and the comma-joined texts are
 * restored from SharedPrefs. On submit both inputs are parsed; only when both are valid are the
 * two lists and the two switch states saved, key_exclude_numbers posted and the screen closed.
 */
package com.bravetix;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;

import cn.bigorange.app.libcommon.views.CommonTitleView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.bravetix.utils.BaseActivity;

import app.local.SharedPrefs;
import app.local.StringUtils;

import java.util.List;

import helper.CollapseAnimator;
import helper.PermissionHelper;
import util.ListUtils;
import tools.LogUtils;

/**
 * 排除数字页面：等于 / 包含 这些数字的结果不会出现
 */
public class ExcludeNumbersActivity extends BaseActivity implements
        CommonTitleView.OnCommonTitleBackClickListener,
        CommonTitleView.OnCommonTitleTxSubmitClickListener {

    private static final String TAG = "ExcludeNumbersActivity";

    private CommonTitleView titleView;
    private Switch equalSwitch;
    private EditText equalNumbersInput;
    private LinearLayout equalContainer;
    /**
     * Stays 0 until measureLayout's listener stores the measured height.
     */
    private int equalContainerHeight = 0;
    /**
     * Created on the first toggle of equalSwitch, using whatever height is known at that moment.
     */
    private CollapseAnimator equalAnimator;

    private Switch containSwitch;
    private EditText containNumbersInput;
    private LinearLayout containContainer;
    /**
     * Filled in the same way as equalContainerHeight, by the contain container's layout listener.
     */
    private int containContainerHeight = 0;
    private CollapseAnimator containAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclude_numbers);

        bindViews();
        setupTitleListeners();
        initState();
    }

    private void bindViews() {
        titleView = findViewById(R.id.ctv_title);
        equalSwitch = findViewById(R.id.switch_exclude_equal);
        equalNumbersInput = findViewById(R.id.et_exclude_equal);
        equalContainer = findViewById(R.id.ll_exclude_equal);
        containSwitch = findViewById(R.id.switch_exclude_contain);
        containNumbersInput = findViewById(R.id.et_exclude_contain);
        containContainer = findViewById(R.id.ll_exclude_contain);
    }

    private void setupTitleListeners() {
        titleView.setOnCommonTitleBackClickListener(this);
        titleView.setOnCommonTitleTxSubmitClickListener(this);
    }

    private void initState() {
        // The boolean decides which height field receives the measurement, and the key decides
        // whether the container stays visible afterwards.
        measureLayout(equalContainer, "checkbox_exclude_numbers_equal_open", true);
        measureLayout(containContainer, "checkbox_exclude_numbers_contain_open", false);
        // 恢复保存的状态时先去掉监听，避免执行展开/收起动画
        equalSwitch.setOnCheckedChangeListener(null);
        equalSwitch.setChecked(SharedPrefs.getBoolean("checkbox_exclude_numbers_equal_open", false));
        // The listener is attached only after the saved state is restored, so only toggles made by
        // the user animate.
        equalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.debug(TAG, "onCheckedChanged --> isChecked:" + isChecked + ", llExcludeEqualHeight:" + equalContainerHeight);
                if (equalAnimator == null) {
                    // A toggle before the first layout would build the animator with height 0, and
                    // that height is never updated.
                    equalAnimator = new CollapseAnimator(equalContainer, equalContainerHeight);
                }
                if (isChecked) {
                    equalAnimator.expand();
                } else {
                    equalAnimator.collapse();
                }
            }
        });

        containSwitch.setOnCheckedChangeListener(null);
        // The contain switch follows the same steps as the equal switch, with its own fields.
        containSwitch.setChecked(SharedPrefs.getBoolean("checkbox_exclude_numbers_contain_open", false));
        containSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.debug(TAG, "onCheckedChanged --> isChecked:" + isChecked + ", llExcludeContainHeight:" + containContainerHeight);
                if (containAnimator == null) {
                    containAnimator = new CollapseAnimator(containContainer, containContainerHeight);
                }
                if (isChecked) {
                    containAnimator.expand();
                } else {
                    containAnimator.collapse();
                }
            }
        });

        // init numbers
        List<Integer> numbersEqual = SharedPrefs.getIntList("first_numbers_excluded");
        // For example, a stored [5, 12] is shown as "5,12"; a missing or empty list shows an empty
        // field.
        equalNumbersInput.setText(numbersEqual != null && numbersEqual.size() > 0 ? StringUtils.join(numbersEqual, ",") : "");
        List<Integer> numbersContain = SharedPrefs.getIntList("first_numbers_excluded_contain");
        containNumbersInput.setText(numbersContain != null && numbersContain.size() > 0 ? StringUtils.join(numbersContain, ",") : "");
    }

    /**
     * 先显示以测量高度，测量后按保存的开关状态决定是否隐藏
     */
    private void measureLayout(final LinearLayout container, final String openKey, final boolean equal) {
        // Making both containers visible first means each is measured, even when its saved state
        // is closed.
        container.setVisibility(View.VISIBLE);
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener at once means each height is written only once, on the
                // first layout.
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // true stores into equalContainerHeight and false into containContainerHeight;
                // openKey is used only for the visibility check and the log.
                if (equal) {
                    equalContainerHeight = container.getMeasuredHeight();
                } else {
                    containContainerHeight = container.getMeasuredHeight();
                }
                LogUtils.debug(TAG, "addOnGlobalLayoutListener --> " + openKey + " height:" + container.getMeasuredHeight());

                // This matches the switch, because initState restored it from the same key.
                boolean open = SharedPrefs.getBoolean(openKey, false);
                container.setVisibility(open ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void saveNumbers() {
        // 任一输入有误都不保存，页面保持打开
        List<Integer> listEqual = ListUtils.parseNumbers(equalNumbersInput.getText().toString(),
                "【排除数字 - 等于】数字必须在范围-999999999~999999999之间！", "【排除数字 - 等于】输入错误！");
        // The equal input is checked first; if it is invalid, the method returns before the
        // contain input is parsed.
        if (listEqual == null) {
            return;
        }
        List<Integer> listContain = ListUtils.parseNumbers(containNumbersInput.getText().toString(),
                "【排除数字 - 包含】数字必须在范围-999999999~999999999之间！", "【排除数字 - 包含】输入错误！");
        if (listContain == null) {
            return;
        }

        // 保存数据
        SharedPrefs.putList("first_numbers_excluded", listEqual);
        SharedPrefs.putList("first_numbers_excluded_contain", listContain);

        SharedPrefs.putValue("checkbox_exclude_numbers_equal_open", equalSwitch.isChecked());
        SharedPrefs.putValue("checkbox_exclude_numbers_contain_open", containSwitch.isChecked());
        // The event is posted only after all four values are stored.
        LiveEventBus.get("key_exclude_numbers").post(true);
        finish();
    }

    /**
     * 只关闭开关，输入的数字保留；点“完成”才保存
     */
    public void defaultValueCLick(View view) {
        // Each call fires that switch's listener and collapses an open container; a switch that is
        // already off does not fire its listener.
        equalSwitch.setChecked(false);
        containSwitch.setChecked(false);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onSubmitClick() {
        PermissionHelper.checkPermissions(this, () -> saveNumbers());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handlePermissionsResult(requestCode, permissions, grantResults, this, () -> saveNumbers());
    }
}
