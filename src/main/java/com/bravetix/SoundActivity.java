/*
 * Sets whether sound is on and which sound is chosen from a horizontally scrolling radio group;
 * the panel that holds the sounds collapses when sound is off. restoreState measures the panel,
 * sets the switch without firing its listener, checks the saved button and scrolls it into view. A
 * radio button pressed by the user plays its sound through SoundPlayer. Submit runs saveSettings
 * through PermissionHelper; it stores "checkbox_sound_open" and "radio_sound_index", posts
 * "key_sound" and closes the screen.
 */
package com.bravetix;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.local.SharedPrefs;

import cn.bigorange.app.libcommon.views.CommonTitleView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.bravetix.utils.BaseActivity;

import helper.CollapseAnimator;
import tools.LogUtils;
import helper.PermissionHelper;
import util.SoundPlayer;

public class SoundActivity extends BaseActivity implements CommonTitleView.OnCommonTitleBackClickListener, CommonTitleView.OnCommonTitleTxSubmitClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
    private ConstraintLayout soundContainer;
    private RadioGroup radioGroup;
    private Switch soundSwitch;
    private HorizontalScrollView scrollView;
    private CommonTitleView titleView;

    /**
     * The panel's full height, measured on the first layout pass; it is 0 until then.
     */
    private int soundOpenHeight;
    /**
     * Created on the first switch change with the height known at that moment, and reused for
     * every later change.
     */
    private CollapseAnimator heightAnimator;

    /**
     * 动态调整音乐布局高度
     */
    private void initSoundPanel() {
        // The panel is forced visible so that the first layout measures its full height even when
        // sound is off; the listener then applies the saved state.
        soundContainer.setVisibility(View.VISIBLE);
        soundContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The listener removes itself first, so the measurement and the visibility change
                // happen only once.
                soundContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                soundOpenHeight = soundContainer.getMeasuredHeight();
                LogUtils.debug("SoundActivity", "addOnGlobalLayoutListener --> clSoundOpenHeight:" + soundOpenHeight);
                boolean soundOpen = SharedPrefs.getBoolean("checkbox_sound_open", true);
                soundContainer.setVisibility(soundOpen ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * -1 from getCheckedRadioButtonId means nothing is checked, and 0 is returned; the result is a
     * child position, the same form restoreState reads back.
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

    private void restoreState() {
        initSoundPanel();

        // The listener is cleared so that setting the saved state does not start a collapse or
        // expand animation; it is attached afterwards.
        soundSwitch.setOnCheckedChangeListener(null);
        soundSwitch.setChecked(SharedPrefs.getBoolean("checkbox_sound_open", true));
        soundSwitch.setOnCheckedChangeListener(this);
        ((RadioButton) radioGroup.getChildAt(SharedPrefs.getInt("radio_sound_index", 0))).setChecked(true);
        // Posted so that the buttons are laid out and getLeft returns a real position. The scroll
        // leaves about a fifth of the screen before the button: on a 1080 px screen the offset is
        // 240, so a button at 900 px scrolls to 660.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                RadioButton button = (RadioButton) radioGroup.getChildAt(SharedPrefs.getInt("radio_sound_index", 0));
                int left = button.getLeft();
                scrollView.scrollTo(left - (int) (screenWidth / 4.5), 0);
            }
        });

    }

    private void initListener() {
        titleView.setOnCommonTitleBackClickListener(this);
        titleView.setOnCommonTitleTxSubmitClickListener(this);
        // The radio listener is attached before restoreState checks the saved button, but that
        // change is not a press, so no sound plays.
        radioGroup.setOnCheckedChangeListener(this);
    }

    private void initView() {
        titleView = findViewById(R.id.ctv_title);
        soundContainer = findViewById(R.id.cl_sound_container);
        soundSwitch = findViewById(R.id.checkbox_sound_open);
        radioGroup = findViewById(R.id.rg_sound);
        scrollView = findViewById(R.id.hs_sound);
    }

    private void saveSettings() {
        SharedPrefs.putValue("checkbox_sound_open", soundSwitch.isChecked());
        SharedPrefs.putValue("radio_sound_index", getCheckedIndex(radioGroup));
        LiveEventBus.get("key_sound").post(true);
        finish();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    public void defaultValueCLick(View view) {
        // With the listener attached, this fires onCheckedChanged and expands the panel if it was
        // collapsed; nothing is stored until submit.
        soundSwitch.setChecked(true);
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);

        // Posted so that the scroll uses the laid-out position of the first button.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
                int x = radioButton.getLeft();
                scrollView.smoothScrollTo(x, 0);
            }
        });

    }

    @Override
    public void onSubmitClick() {
        PermissionHelper.checkPermissions(this, () -> saveSettings());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the sound switch is handled; other compound buttons are ignored.
        int id = buttonView.getId();
        if (id == R.id.checkbox_sound_open) {
            LogUtils.debug("SoundActivity", "onCheckedChanged --> isChecked:" + isChecked + ", clSoundOpenHeight:" + soundOpenHeight);
            if (heightAnimator == null) {
                // If the switch changes before the first layout pass, the animator keeps a height
                // of 0.
                heightAnimator = new CollapseAnimator(soundContainer, soundOpenHeight);
            }
            if (isChecked) {
                heightAnimator.expand();
            } else {
                heightAnimator.collapse();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);
        initView();
        initListener();
        restoreState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handlePermissionsResult(requestCode, permissions, grantResults, this, () -> saveSettings());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group != null) {
            View radioButton = group.findViewById(checkedId);
            // isPressed filters out programmatic checks, such as those in restoreState and
            // defaultValueCLick, so only a touch plays a preview. The child index passed to play
            // is the same position that saveSettings stores.
            if (radioButton != null && radioButton.isPressed()) {
                int index = group.indexOfChild(radioButton);
                SoundPlayer.getInstance().play(index);
            }
        }
    }
}
