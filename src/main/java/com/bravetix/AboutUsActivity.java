/*
 * About screen that shows the version name with a leading V and a tappable developer link, and
 * closes when the title bar's back button is pressed.
 */
package com.bravetix;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.bigorange.app.libcommon.views.CommonTitleView;

import com.bravetix.utils.BaseActivity;

import appinfo.AppUtils;

/**
 * 关于我们：应用名称、版本和开发者
 */
public class AboutUsActivity extends BaseActivity implements CommonTitleView.OnCommonTitleBackClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ((CommonTitleView) findViewById(R.id.about_us_title)).setOnCommonTitleBackClickListener(this);
        ((TextView) findViewById(R.id.tv_about_us_version)).setText("V" + AppUtils.getVersionName(this));
        // 与“关于”页相同的开发者链接
        TextView developer = findViewById(R.id.tv_about_us_developer);
        // fromHtml turns the anchor into a link span; the span only reacts to taps once
        // LinkMovementMethod is set below.
        developer.setText(Html.fromHtml("<a href='https://www.vendor.example'>示例开发者</a>"));
        developer.setLinkTextColor(Color.parseColor("#586B94"));
        developer.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBackClick() {
        // Closing the activity goes back to the screen that started it.
        finish();
    }
}
