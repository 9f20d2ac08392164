/*
 * Lets the user pick a maximum result text size and whether text zooms, and stores both on submit.
 * The seek bar holds the size minus 12, so progress 0 is size 12; the listener, loadSettings and
 * saveSettings all apply the same offset. onCreate binds listeners before loading, so the stored
 * progress can also drive the label through the listener. Saving writes both preferences, posts on
 * "key_text_size" and closes the screen.
 */
package com.bravetix;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;

import cn.bigorange.app.libcommon.views.CommonTitleView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.bravetix.utils.BaseActivity;

import app.local.SharedPrefs;

import helper.PermissionHelper;
import util.Constants;

/**
 * @desc: 生成结果文字大小设置
 */
public class TextSizeActivity extends BaseActivity implements CommonTitleView.OnCommonTitleBackClickListener, CommonTitleView.OnCommonTitleTxSubmitClickListener {

    private CommonTitleView vTitle;
    private Switch vZoom;
    private TextView vProgressLabel;
    private AppCompatSeekBar vProgress;


    private void bindListeners() {
        vTitle.setOnCommonTitleBackClickListener(this);
        vTitle.setOnCommonTitleTxSubmitClickListener(this);

        vProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 进度加上最小字号 12 即为字号
                vProgressLabel.setText(String.valueOf(progress + 12));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void initViews() {
        vTitle = findViewById(R.id.title);
        vProgressLabel = findViewById(R.id.tv_text_size_progress);
        vProgress = findViewById(R.id.sb_text_size_progress);
        vZoom = findViewById(R.id.switch_zoom_text);
    }

    private void saveSettings() {
        // The offset is added back so the stored value is the size itself, not the bar position.
        SharedPrefs.putValue("max_text_size", vProgress.getProgress() + 12);
        SharedPrefs.putValue("checkbox_zoom_textsize", vZoom.isChecked());

        // Posted only after both values have been written.
        LiveEventBus.get("key_text_size").post(true);

        finish();
    }

    private void loadSettings() {
        // The fallback 112 corresponds to progress 100, the same position defaultValueCLick
        // restores.
        int value = SharedPrefs.getInt("max_text_size", 112);
        // If the stored size lies outside 12 to Constants.MAX_TEXT_SIZE, setProgress below clamps
        // the bar. When that changes its progress, the listener overwrites this label with the
        // clamped size.
        vProgressLabel.setText(String.valueOf(value));

        // The bar runs from 0 to MAX_TEXT_SIZE - 12, so sizes cover 12 up to
        // Constants.MAX_TEXT_SIZE. The maximum is set before setProgress so the stored value is
        // not clamped against the previous maximum.
        vProgress.setMax(Constants.MAX_TEXT_SIZE - 12);
        vProgress.setProgress(value - 12);

        vZoom.setChecked(SharedPrefs.getBoolean("checkbox_zoom_textsize", true));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_size);
        initViews();
        bindListeners();
        loadSettings();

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
        // Progress 100 maps to size 112. The label is set directly because the listener does not
        // fire if the bar already sits at 100.
        vProgress.setProgress(100);
        vProgressLabel.setText(String.valueOf(112));
        vZoom.setChecked(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result to PermissionHelper with the same saveSettings callback
        // that onSubmitClick passes.
        PermissionHelper.handlePermissionsResult(requestCode, permissions, grantResults, this, () -> saveSettings());
    }

}
