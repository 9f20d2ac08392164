/*
 * Lets the user switch a repeating timer on, choose whether a countdown is shown, and set an
 * interval in seconds, then validates and stores these settings. The settings panel must be laid
 * out once to learn its height, and the collapse animator uses that height to expand and collapse
 * the panel when the main switch toggles. loadSettings restores the switch with its listener
 * detached so that loading does not animate. Submitting goes through PermissionHelper;
 * saveSettings rejects a bad interval with a toast and otherwise writes the preferences, posts on
 * "key_timer" and closes the screen.
 */
package com.bravetix;

import android.os.Bundle;
import android.text.InputFilter;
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
import app.local.ToastUtils;

import filter.RangeInputFilter;

import helper.CollapseAnimator;
import tools.LogUtils;
import helper.PermissionHelper;

/**
 * @desc: 定时器
 */
public class TimerActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, CommonTitleView.OnCommonTitleBackClickListener, CommonTitleView.OnCommonTitleTxSubmitClickListener {

    private static final String TAG = "TimerActivity";
    private CommonTitleView vTitle;
    private Switch vOpen;
    private LinearLayout vTimerOpen;
    /**
     * Stays 0 until the panel's first layout pass completes.
     */
    private int vTimerOpenHeight;
    /**
     * Created on the first toggle and reused afterwards, so it keeps whatever height had been
     * measured at that moment.
     */
    private CollapseAnimator vTimerOpenAnimator;
    private Switch vCountdown;
    private EditText vInterval;


    private void loadSettings() {
        vCountdown.setChecked(SharedPrefs.getBoolean("checkbox_timer_open_display_countdown", true));
        vInterval.setText(String.valueOf(SharedPrefs.getInt("timer_interval", 5)));

        measurePanelHeight();

        // Detaching the listener keeps the restored state from building the animator before the
        // panel height is known, which would fix its height at 0.
        vOpen.setOnCheckedChangeListener(null);
        vOpen.setChecked(SharedPrefs.getBoolean("checkbox_timer_open", false));
        vOpen.setOnCheckedChangeListener(this);
    }

    private void measurePanelHeight() {
        // 先显示面板以测量高度，测量后再按开关状态决定是否隐藏
        vTimerOpen.setVisibility(View.VISIBLE);
        // Measuring needs a completed layout, so the height is read in a global layout callback
        // rather than right away.
        vTimerOpen.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback so the measurement and the visibility reset run
                // only once.
                vTimerOpen.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                vTimerOpenHeight = vTimerOpen.getMeasuredHeight();
                LogUtils.debug(TAG, "addOnGlobalLayoutListener --> llTimerOpenHeight:" + vTimerOpenHeight);
                final boolean open = SharedPrefs.getBoolean("checkbox_timer_open", false);
                // Visibility follows the stored flag, which matches the state loadSettings gives
                // the switch.
                vTimerOpen.setVisibility(open ? View.VISIBLE : View.GONE);

            }
        });
    }

    private void bindListeners() {
        vTitle.setOnCommonTitleBackClickListener(this);
        vTitle.setOnCommonTitleTxSubmitClickListener(this);

        // Only the timer switch gets this listener; the countdown switch has none.
        vOpen.setOnCheckedChangeListener(this);
    }

    private void initViews() {
        vTitle = findViewById(R.id.title);
        vCountdown = findViewById(R.id.switch_countdown);
        vInterval = findViewById(R.id.et_interval);
        // The filter limits typing to 1-600, and saveSettings repeats the range check before
        // storing.
        vInterval.setFilters(new InputFilter[]{new RangeInputFilter(1, 600)});
        vTimerOpen = findViewById(R.id.fl_timer_open);
        vOpen = findViewById(R.id.switch_timer_open);
    }


    private void saveSettings() {
        String timer_interval = StringUtils.trimOrNull(vInterval.getText().toString());

        // An empty or whitespace-only field falls back to 5 seconds.
        if (StringUtils.isBlank(timer_interval)) timer_interval = "5";

        int interval;

        try {
            interval = Integer.parseInt(timer_interval);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("定时器的时间间隔输入错误！");
            return;
        }

        // For example, "0" parses but fails here, so nothing is stored and the screen stays open.
        if (interval < 1 || interval > 600) {
            ToastUtils.showShort("定时器的时间间隔范围是 1-600 秒");
            return;
        }

        SharedPrefs.putValue("timer_interval", interval);

        SharedPrefs.putValue("checkbox_timer_open", vOpen.isChecked());

        SharedPrefs.putValue("checkbox_timer_open_display_countdown", vCountdown.isChecked());

        // Posted only after all three values have been written.
        LiveEventBus.get("key_timer").post(true);

        finish();
    }

    @Override
    public void onBackClick() {
        // 返回
        finish();
    }

    @Override
    public void onSubmitClick() {
        // 完成
        PermissionHelper.checkPermissions(this, () -> saveSettings());
    }

    public void defaultValueCLick(View view) {
        vCountdown.setChecked(true);
        vInterval.setText("5");
        // Unchecking fires onCheckedChanged, which collapses the panel if it was open; if the
        // switch is already off, no event fires.
        vOpen.setChecked(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handlePermissionsResult(requestCode, permissions, grantResults, this, () -> saveSettings());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        initViews();
        bindListeners();
        loadSettings();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only switch_timer_open is handled; other ids fall through to default and are ignored.
        switch (buttonView.getId()) {
            case R.id.switch_timer_open:
                // 定时器开关选择框，按开关展开或折叠面板
                LogUtils.debug(TAG, "onCheckedChanged --> isChecked:" + isChecked + ", llTimerOpenHeight:" + vTimerOpenHeight);

                if (vTimerOpenAnimator == null) {
                    vTimerOpenAnimator = new CollapseAnimator(vTimerOpen, vTimerOpenHeight);
                }
                if (isChecked) {
                    vTimerOpenAnimator.expand();
                } else {
                    vTimerOpenAnimator.collapse();
                }
                break;
            default:
                break;
        }
    }

}
