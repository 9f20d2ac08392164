/*
 * Lets the user pick one option from a radio group and stores the chosen position under
 * "key_seed_source" in shared preferences. onCreate finds the views, attaches the title callbacks
 * and checks the saved position. Submit runs saveSeedSource through PermissionHelper; it stores
 * the index, posts "key_seed_source" on the event bus and closes the screen.
 */
package com.bravetix;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import app.local.SharedPrefs;

import cn.bigorange.app.libcommon.views.CommonTitleView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.bravetix.utils.BaseActivity;

import helper.PermissionHelper;

public class SeedActivity extends BaseActivity implements CommonTitleView.OnCommonTitleBackClickListener, CommonTitleView.OnCommonTitleTxSubmitClickListener {

    private RadioGroup seedGroup;
    private CommonTitleView titleView;

    private void initListener() {
        titleView.setOnCommonTitleBackClickListener(this);
        titleView.setOnCommonTitleTxSubmitClickListener(this);
    }

    private void initView() {
        titleView = findViewById(R.id.ctv_title);
        seedGroup = findViewById(R.id.rg_seed);
    }

    private void saveSeedSource() {
        // Stores the child position, not the view id, so the saved value depends on the order of
        // buttons in the layout.
        SharedPrefs.putValue("key_seed_source", getCheckedIndex(seedGroup));
        LiveEventBus.get("key_seed_source").post(true);
        finish();
    }

    /**
     * getCheckedRadioButtonId returns -1 when nothing is checked, and this then returns 0. The
     * index counts every child of the group, so any non-button child before a button shifts it.
     */
    private int getCheckedIndex(RadioGroup radioGroup) {
        if (radioGroup != null) {
            int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
            if (checkedRadioButtonId != -1) {
                return radioGroup.indexOfChild(radioGroup.findViewById(checkedRadioButtonId));
            }
        }
        return 0;
    }

    private void restoreSelection() {
        int index = SharedPrefs.getInt("key_seed_source", 0);
        // A saved index beyond the last child makes getChildAt return null, and nothing is
        // checked.
        RadioButton radioButton = (RadioButton) seedGroup.getChildAt(index);
        if (radioButton != null) {
            radioButton.setChecked(true);
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    /**
     * Its public View parameter matches an XML onClick handler; it only checks the first button,
     * and nothing is stored until submit.
     */
    public void defaultValueCLick(View view) {
        RadioButton radioButton = (RadioButton) seedGroup.getChildAt(0);
        if (radioButton != null) {
            radioButton.setChecked(true);
        }
    }

    @Override
    public void onSubmitClick() {
        PermissionHelper.checkPermissions(this, () -> saveSeedSource());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seed);
        initView();
        initListener();
        restoreSelection();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handlePermissionsResult(requestCode, permissions, grantResults, this, () -> saveSeedSource());
    }

}
