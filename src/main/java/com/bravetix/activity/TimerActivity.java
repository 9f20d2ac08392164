/*
 * Settings screen for a timer, with an on switch, a switch for showing the countdown and an
 * interval field. onCreate loads the saved values into the widgets. The interval block is visible
 * only while the on switch is checked. onPause writes all three values back under the same keys
 * and then posts to "key_timer" on LiveEventBus so listeners can pick up the change.
 */
package com.bravetix.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import cn.bigorange.app.libcommon.views.CommonTitleView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.bravetix.R;
import com.bravetix.utils.BaseActivity;

import app.local.SharedPrefs;

import filter.RangeInputFilter;

public class TimerActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, CommonTitleView.OnCommonTitleBackClickListener, View.OnClickListener
{

    private SwitchCompat cb_open;

    private SwitchCompat cb_dis_count_down;

    private EditText et_timer_frequency;

    private LinearLayout ll_set_timer;

    private ImageView iv_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        findViews();
        bindListeners();
        loadSettings();
    }

    private void findViews(){
        iv_back=findViewById(R.id.iv_back);
        cb_dis_count_down=findViewById(R.id.cb_dis_count);
        et_timer_frequency=findViewById(R.id.et_timer_frequency);
        //给输入框加范围1-600输入过滤器
        et_timer_frequency.setFilters(new InputFilter[] { new RangeInputFilter(1,600) });

        ll_set_timer=findViewById(R.id.ll_set_timer);
        cb_open=findViewById(R.id.cb_open);
    }

    private void bindListeners(){
        iv_back.setOnClickListener(this);
        // Only the on switch gets a change listener; the countdown switch is read just once, in
        // onPause.
        cb_open.setOnCheckedChangeListener(this);
    }


    private void loadSettings(){
        // Defaults when nothing is stored: countdown shown, interval 5, timer off.
        cb_dis_count_down.setChecked(SharedPrefs.getBoolean("checkbox_timer_open_display_countdown",true));

        int timerFrequency=SharedPrefs.getInt("timer_interval",5);
        et_timer_frequency.setText(String.valueOf(timerFrequency));

        boolean isChecked = SharedPrefs.getBoolean("checkbox_timer_open",false);
        cb_open.setChecked(isChecked);
        // Set directly because the listener, already bound, fires only when setChecked changes the
        // state, so a stored false on a switch that starts unchecked would leave the visibility
        // untouched.
        ll_set_timer.setVisibility(isChecked?View.VISIBLE:View.GONE);
    }


    /**
     * Leaving the screen keeps what was set, with the keys loadSettings reads; a blank interval
     * falls back to the 5-second default.
     */
    @Override
    protected void onPause() {
        super.onPause();
        String interval = et_timer_frequency.getText().toString().trim();
        // Example: a field of " 30 " is trimmed and stored as 30; an empty field stores 5.
        SharedPrefs.putValue("timer_interval", interval.isEmpty() ? 5 : Integer.parseInt(interval));
        SharedPrefs.putValue("checkbox_timer_open", cb_open.isChecked());
        SharedPrefs.putValue("checkbox_timer_open_display_countdown", cb_dis_count_down.isChecked());
        // Posted after all three writes, so a listener on this key reads the new values.
        LiveEventBus.get("key_timer").post(true);
    }

    @Override
    public void onBackClick() {
        finish();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back){
            // Finishing still runs onPause, so the settings are saved on this path too.
            finish();
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
       // Hiding the block does not clear its fields; onPause still saves the interval and
       // countdown values.
       ll_set_timer.setVisibility(isChecked?View.VISIBLE:View.GONE);
    }
}
