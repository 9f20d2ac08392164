/*
 * Edits the numbers kept under dan_numbers and the switch that enables them. The container below
 * the switch is made visible and measured once after the first layout, so that CollapseAnimator
 * can animate it to its real height. The switch and the comma-joined numbers are restored from
 * SharedPrefs. On submit the text is parsed; only if every number is valid are the list and the
 * switch state saved, key_dan posted and the screen closed.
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
 * 胆码页面：每次生成都加入结果的固定数字
 */
public class DanActivity extends BaseActivity implements
        CommonTitleView.OnCommonTitleBackClickListener,
        CommonTitleView.OnCommonTitleTxSubmitClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "DanActivity";

    private CommonTitleView titleView;
    private Switch danSwitch;
    private LinearLayout danContainer;
    private EditText numbersInput;
    /**
     * Stays 0 until the first global layout pass measures the container.
     */
    private int danContainerHeight = 0;
    private CollapseAnimator animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dan);

        bindViews();
        setupListeners();
        initState();
    }

    private void bindViews() {
        titleView = findViewById(R.id.ctv_title);
        danSwitch = findViewById(R.id.switch_dan_open);
        danContainer = findViewById(R.id.ll_dan);
        numbersInput = findViewById(R.id.et_dan_numbers);
    }

    private void setupListeners() {
        titleView.setOnCommonTitleBackClickListener(this);
        titleView.setOnCommonTitleTxSubmitClickListener(this);
    }

    private void initState() {
        // This only schedules the measurement; its listener runs later, during the first layout,
        // after initState has returned.
        measureDanLayout();

        // 恢复保存的状态时先去掉监听，避免执行展开/收起动画
        danSwitch.setOnCheckedChangeListener(null);
        // The container's visibility is not set here; the layout listener sets it after measuring.
        danSwitch.setChecked(SharedPrefs.getBoolean("checkbox_dan_open", false));
        danSwitch.setOnCheckedChangeListener(this);

        // init numbers
        List<Integer> numbers = SharedPrefs.getIntList("dan_numbers");
        // For example, a stored [3, 17] is shown as "3,17"; a null or empty list shows an empty
        // field.
        if (numbers != null && numbers.size() > 0) {
            numbersInput.setText(StringUtils.join(numbers, ","));
        } else {
            numbersInput.setText("");
        }
    }

    private void measureDanLayout() {
        // 先显示以测量高度，测量后按保存的开关状态决定是否隐藏
        danContainer.setVisibility(View.VISIBLE);
        // A measured height only exists after layout, which is why the work is deferred to this
        // listener.
        danContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener at once makes this run a single time, so later layouts
                // cannot overwrite the height or reset the visibility.
                danContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                danContainerHeight = danContainer.getMeasuredHeight();
                LogUtils.debug(TAG, "addOnGlobalLayoutListener --> llDanHeight:" + danContainerHeight);

                // The stored flag matches the switch here, because initState restored the switch
                // from the same key.
                boolean open = SharedPrefs.getBoolean("checkbox_dan_open", false);
                danContainer.setVisibility(open ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void saveNumbers() {
        // 任一数字有误都不保存，页面保持打开
        List<Integer> list = ListUtils.parseNumbers(numbersInput.getText().toString(),
                "胆码必须在范围-999999999~999999999之间！", "胆码 输入错误！");
        if (list == null) {
            return;
        }

        // 保存数据
        SharedPrefs.putList("dan_numbers", list);
        // The switch is saved together with the list, so turning it on or off only takes effect on
        // submit.
        SharedPrefs.putValue("checkbox_dan_open", danSwitch.isChecked());
        LiveEventBus.get("key_dan").post(true);
        finish();
    }

    /**
     * 只关闭开关，输入的数字保留；点“完成”才保存
     */
    public void defaultValueCLick(View view) {
        // If the switch was on, this fires onCheckedChanged, which collapses the container with
        // the animation.
        danSwitch.setChecked(false);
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

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogUtils.debug(TAG, "onCheckedChanged --> isChecked:" + isChecked + ", llDanHeight:" + danContainerHeight);
        // 第一次切换时才创建，使用布局测量后的高度
        if (animator == null) {
            // If the switch is toggled before the first layout, danContainerHeight is still 0, and
            // the animator keeps that height.
            animator = new CollapseAnimator(danContainer, danContainerHeight);
        }
        if (isChecked) {
            animator.expand();
        } else {
            animator.collapse();
        }
    }
}
