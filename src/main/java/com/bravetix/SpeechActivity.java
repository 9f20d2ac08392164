/*
 * Lets the user turn speech on and pick a rate and a pitch with two seek bars, then stores them.
 * onCreate finds the views, attaches the listeners and only then loads saved values, so each bar's
 * label follows its progress from the start. Both bars store raw 0-100 progress, and the static
 * helpers turn that progress into a multiplier for display. Submitting goes through
 * PermissionHelper with saveSettings as the callback, and saveSettings writes the preferences,
 * posts on the "key_speech" channel and closes the screen.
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

import java.util.Locale;

import helper.PermissionHelper;

/**
 * @desc: 语音播报设置
 */
public class SpeechActivity extends BaseActivity implements CommonTitleView.OnCommonTitleBackClickListener, CommonTitleView.OnCommonTitleTxSubmitClickListener {

    private CommonTitleView vTitle;
    private Switch vOpen;
    private TextView vRateLabel;
    private TextView vPitchLabel;
    private AppCompatSeekBar vRate;
    private AppCompatSeekBar vPitch;


    // 进度 0-100 映射到 0.1x-2.0x，保留一位小数
    public static float rateFromProgress(int progress) {
        // Out-of-range progress is clamped first, so -5 gives 0.1 and 150 gives 2.0.
        progress = Math.max(0, Math.min(progress, 100));
        float rate = 0.1f + progress / 100f * (2.0f - 0.1f);
        // Rounds to one decimal: progress 48 gives 0.1 + 0.48 × 1.9 = 1.012, then round(10.12) /
        // 10 = 1.0.
        return Math.round(rate * 10) / 10f;
    }

    public static String rateLabelText(int progress) {
        // A fixed locale keeps the label format from changing with the device language, so
        // progress 48 reads "1.0x".
        return String.format(Locale.CHINA, "%.1fx", rateFromProgress(progress));
    }

    // 进度 0-100 映射到 0.5x-2.0x，保留一位小数
    public static float pitchFromProgress(int progress) {
        progress = Math.max(0, Math.min(progress, 100));
        float pitch = 0.5f + progress / 100f * (2.0f - 0.5f);
        // Progress 34 gives 0.5 + 0.34 × 1.5 = 1.01, which rounds to 1.0, so both defaults show
        // 1.0x.
        return Math.round(pitch * 10) / 10f;
    }

    public static String pitchLabelText(int progress) {
        return String.format(Locale.CHINA, "%.1fx", pitchFromProgress(progress));
    }

    private void loadSettings() {
        vOpen.setChecked(SharedPrefs.getBoolean("checkbox_speech_open", false));

        // The maximum is set before the stored progress so the value is not clamped against an
        // earlier maximum.
        vRate.setMax(100);
        int value = SharedPrefs.getInt("speech_rate_int", 48);
        vRate.setProgress(value);
        // The label is set directly because the change listener does not fire when the stored
        // progress equals the bar's current progress.
        vRateLabel.setText(rateLabelText(value));

        vPitch.setMax(100);
        value = SharedPrefs.getInt("speech_pitch_int", 34);
        vPitch.setProgress(value);
        vPitchLabel.setText(pitchLabelText(value));
    }

    private void bindListeners() {
        vTitle.setOnCommonTitleBackClickListener(this);
        vTitle.setOnCommonTitleTxSubmitClickListener(this);

        vRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for setProgress calls alike, since fromUser is ignored.
                vRateLabel.setText(rateLabelText(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        vPitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                vPitchLabel.setText(pitchLabelText(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech);
        initViews();
        bindListeners();
        loadSettings();
    }

    private void initViews() {
        vTitle = findViewById(R.id.title);
        vRateLabel = findViewById(R.id.tv_speech_rate_label);
        vPitchLabel = findViewById(R.id.tv_speech_pitch_label);
        vRate = findViewById(R.id.sb_speech_rate);
        vPitch = findViewById(R.id.sb_speech_pitch);
        vOpen = findViewById(R.id.switch_speech_open);
    }


    private void saveSettings() {
        SharedPrefs.putValue("checkbox_speech_open", vOpen.isChecked());

        // The raw 0-100 progress is stored, not the multiplier it maps to.
        SharedPrefs.putValue("speech_rate_int", vRate.getProgress());

        SharedPrefs.putValue("speech_pitch_int", vPitch.getProgress());

        // Posted only after all three values have been written.
        LiveEventBus.get("key_speech").post(true);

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

    /**
     * Restores on screen the same defaults loadSettings falls back to, 48 and 34. Nothing is
     * stored until submit.
     */
    public void defaultValueCLick(View view) {
        vOpen.setChecked(false);


        vRate.setProgress(48);
        vRateLabel.setText(rateLabelText(48));

        vPitch.setProgress(34);
        vPitchLabel.setText(pitchLabelText(34));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result to PermissionHelper with the same saveSettings callback
        // that onSubmitClick passes.
        PermissionHelper.handlePermissionsResult(requestCode, permissions, grantResults, this, () -> saveSettings());
    }

}
