/*
 * Edits four on/off switches and stores them as booleans in shared preferences. restoreSettings
 * loads them with the defaults true, true, true and false, and defaultValueCLick resets the
 * switches to those same values without saving. Submit runs saveSettings through PermissionHelper;
 * it writes all four values, posts "key_shock_shake" and closes the screen.
 */
package com.bravetix;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import androidx.annotation.NonNull;

import app.local.SharedPrefs;

import cn.bigorange.app.libcommon.views.CommonTitleView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.bravetix.utils.BaseActivity;

import helper.PermissionHelper;

public class ShockShakeActivity extends BaseActivity implements CommonTitleView.OnCommonTitleBackClickListener, CommonTitleView.OnCommonTitleTxSubmitClickListener {

    private Switch clickSwitch;
    private Switch shockWhenClickSwitch;
    private Switch shakeSwitch;
    private Switch shockWhenShakeSwitch;
    private CommonTitleView titleView;

    private void initView() {
        titleView = findViewById(R.id.ctv_title);
        clickSwitch = findViewById(R.id.checkbox_click);
        shockWhenClickSwitch = findViewById(R.id.checkbox_shock_when_click);
        shakeSwitch = findViewById(R.id.checkbox_shake);
        shockWhenShakeSwitch = findViewById(R.id.checkbox_shock_when_shake);
    }

    private void saveSettings() {
        // These keys must match the ones read in restoreSettings, or saved choices will not come
        // back on the next open.
        SharedPrefs.putValue("checkbox_click", clickSwitch.isChecked());
        SharedPrefs.putValue("checkbox_shake", shakeSwitch.isChecked());
        SharedPrefs.putValue("checkbox_shock_when_shake", shockWhenShakeSwitch.isChecked());
        SharedPrefs.putValue("checkbox_shock_when_click", shockWhenClickSwitch.isChecked());
        LiveEventBus.get("key_shock_shake").post(true);
        finish();
    }

    private void restoreSettings() {
        clickSwitch.setChecked(SharedPrefs.getBoolean("checkbox_click", true));
        shakeSwitch.setChecked(SharedPrefs.getBoolean("checkbox_shake", true));
        shockWhenShakeSwitch.setChecked(SharedPrefs.getBoolean("checkbox_shock_when_shake", true));
        // Only this switch defaults to off; defaultValueCLick applies the same value.
        shockWhenClickSwitch.setChecked(SharedPrefs.getBoolean("checkbox_shock_when_click", false));
    }

    private void initListener() {
        titleView.setOnCommonTitleBackClickListener(this);
        titleView.setOnCommonTitleTxSubmitClickListener(this);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    /**
     * Changes the switches only; the values are stored on submit.
     */
    public void defaultValueCLick(View view) {
        clickSwitch.setChecked(true);
        shakeSwitch.setChecked(true);
        shockWhenShakeSwitch.setChecked(true);
        shockWhenClickSwitch.setChecked(false);
    }

    @Override
    public void onSubmitClick() {
        PermissionHelper.checkPermissions(this, () -> saveSettings());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shock_shake);
        initView();
        initListener();
        // Runs after initView because it needs the switch fields to be set.
        restoreSettings();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handlePermissionsResult(requestCode, permissions, grantResults, this, () -> saveSettings());
    }
}
