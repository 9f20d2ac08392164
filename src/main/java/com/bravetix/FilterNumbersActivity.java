/*
 * Lets the user edit two lists of integers, a "contain" list and an "equal" list, each behind a
 * switch that expands or collapses its input area. On creation the views are bound, the title back
 * and submit actions are wired, and initState restores the switch states and list text from
 * SharedPrefs and starts measuring both containers. Each switch builds its animator on its first
 * toggle, using the height measured in the first layout pass. Submit parses both inputs and, only
 * if both succeed, writes the lists and switch states, posts on key_filter_numbers and closes;
 * back closes without saving.
 */
package com.bravetix;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import cn.bigorange.app.libcommon.views.CommonTitleView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.bravetix.utils.BaseActivity;

import app.local.SharedPrefs;
import app.local.StringUtils;

import java.util.List;

import helper.CollapseAnimator;
import util.ListUtils;
import tools.LogUtils;

/**
 * 筛选数字页面
 */
public class FilterNumbersActivity extends BaseActivity {

    private static final String TAG = "FilterNumbersActivity";

    private CommonTitleView titleView;
    private Switch containSwitch;
    private EditText containNumbersInput;
    private LinearLayout containContainer;
    /**
     * Full height of the contain container, recorded once in the first global layout pass; it
     * stays 0 until that pass runs.
     */
    private int containContainerHeight = 0;
    /**
     * Built lazily on the first toggle of containSwitch, so it takes whatever height has been
     * recorded by then, and is reused for every later toggle.
     */
    private CollapseAnimator containAnimator;

    /**
     * Same roles as the contain fields above, for the equal container.
     */
    private Switch equalSwitch;
    private EditText equalNumbersInput;
    private LinearLayout equalContainer;
    private int equalContainerHeight = 0;
    private CollapseAnimator equalAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_numbers);

        // Order matters: the views must be bound before the listeners and the restored state can
        // use them.
        bindViews();
        setupTitleListeners();
        initState();
    }

    private void bindViews() {
        titleView = findViewById(R.id.mCommonTitleView);
        containSwitch = findViewById(R.id.mFilterNumbersSwitchContain);
        containNumbersInput = findViewById(R.id.mFilterNumbersInputContain);
        containContainer = findViewById(R.id.mLlFilterNumbersContain);
        equalSwitch = findViewById(R.id.mFilterNumbersSwitchEqual);
        equalNumbersInput = findViewById(R.id.mFilterNumbersInputEqual);
        equalContainer = findViewById(R.id.mLlFilterNumbersEqual);
    }

    private void setupTitleListeners() {
        titleView.setOnCommonTitleBackClickListener(new CommonTitleView.OnCommonTitleBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        titleView.setOnCommonTitleTxSubmitClickListener(new CommonTitleView.OnCommonTitleTxSubmitClickListener() {
            @Override
            public void onSubmitClick() {
                saveNumbers();
            }
        });
    }

    private void initState() {
        measureContainLayout();
        measureEqualLayout();
        // The listener is cleared before restoring the saved state so that setChecked does not
        // fire an expand or collapse animation; the container's starting visibility is set by
        // measureContainLayout instead.
        containSwitch.setOnCheckedChangeListener(null);
        containSwitch.setChecked(SharedPrefs.getBoolean("checkbox_filter_numbers_contain_open", false));
        containSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.debug(TAG, "onCheckedChanged --> isChecked:" + isChecked + ", mLlFilterNumbersContainHeight:" + containContainerHeight);
                // The animator captures containContainerHeight at this first toggle; if the layout
                // pass has not run yet, that height is still 0.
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

        equalSwitch.setOnCheckedChangeListener(null);
        equalSwitch.setChecked(SharedPrefs.getBoolean("checkbox_filter_numbers_equal_open", false));
        equalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.debug(TAG, "onCheckedChanged --> isChecked:" + isChecked + ", mLlFilterNumbersEqualHeight:" + equalContainerHeight);
                if (equalAnimator == null) {
                    equalAnimator = new CollapseAnimator(equalContainer, equalContainerHeight);
                }
                if (isChecked) {
                    equalAnimator.expand();
                } else {
                    equalAnimator.collapse();
                }
            }
        });

        // init numbers
        List<Integer> numbersContain = SharedPrefs.getIntList("filter_numbers_contain");
        // A null or empty stored list shows an empty field; otherwise the values are joined with
        // commas, so a stored list of 3 and 17 appears as 3,17.
        if (numbersContain != null && numbersContain.size() > 0) {
            containNumbersInput.setText(StringUtils.join(numbersContain, ","));
        } else {
            containNumbersInput.setText("");
        }

        List<Integer> numbersEqual = SharedPrefs.getIntList("filter_numbers_equal");
        if (numbersEqual != null && numbersEqual.size() > 0) {
            equalNumbersInput.setText(StringUtils.join(numbersEqual, ","));
        } else {
            equalNumbersInput.setText("");
        }
    }

    /**
     * Turns both switches off, which fires their listeners and collapses any open container; the
     * inputs keep their text, and nothing is stored until submit.
     */
    public void defaultValueCLick(View view) {
        containSwitch.setChecked(false);
        equalSwitch.setChecked(false);
    }

    private void measureContainLayout() {
        // The container is forced visible so that it is laid out and gets a real measured height
        // even when it should start hidden.
        containContainer.setVisibility(View.VISIBLE);
        containContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so that height and visibility are set only once;
                // later layout passes would otherwise reset visibility to the stored flag.
                containContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                containContainerHeight = containContainer.getMeasuredHeight();
                LogUtils.debug(TAG, "addOnGlobalLayoutListener --> mLlFilterNumbersContainHeight:" + containContainerHeight);

                // After measuring, visibility follows the stored flag, which is the same flag
                // initState used to set the switch.
                boolean open = SharedPrefs.getBoolean("checkbox_filter_numbers_contain_open", false);
                containContainer.setVisibility(open ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void measureEqualLayout() {
        // Same measure-then-hide sequence as measureContainLayout, applied to the equal container.
        equalContainer.setVisibility(View.VISIBLE);
        equalContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                equalContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                equalContainerHeight = equalContainer.getMeasuredHeight();
                LogUtils.debug(TAG, "addOnGlobalLayoutListener --> mLlFilterNumbersEqualHeight:" + equalContainerHeight);

                boolean open = SharedPrefs.getBoolean("checkbox_filter_numbers_equal_open", false);
                equalContainer.setVisibility(open ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void saveNumbers() {
        // Any range or parse error aborts the whole save: nothing is written and the page stays open.
        List<Integer> listContain = ListUtils.parseNumbers(containNumbersInput.getText().toString(),
                "【筛选数字 - 包含】数字必须在范围-999999999~999999999之间！", "【筛选数字 - 包含】输入错误！");
        // A null result means the contain input failed to parse or was out of range.
        if (listContain == null) {
            return;
        }
        List<Integer> listEqual = ListUtils.parseNumbers(equalNumbersInput.getText().toString(),
                "【筛选数字 - 等于】数字必须在范围-999999999~999999999之间！", "【筛选数字 - 等于】输入错误！");
        if (listEqual == null) {
            return;
        }

        // 保存数据
        SharedPrefs.putList("filter_numbers_contain", listContain);
        SharedPrefs.putList("filter_numbers_equal", listEqual);

        // Switch states are persisted only here, so toggling a switch and then leaving with back
        // discards the change.
        SharedPrefs.putValue("checkbox_filter_numbers_contain_open", containSwitch.isChecked());
        SharedPrefs.putValue("checkbox_filter_numbers_equal_open", equalSwitch.isChecked());
        // Posts true on the key_filter_numbers channel before the page closes, so observers
        // elsewhere can react to the new filters.
        LiveEventBus.get("key_filter_numbers").post(true);
        finish();
    }

}
