/*
 * Base activity that tints the status bar with the main color whenever a layout is set by resource
 * id. It also offers a loading dialog that is created lazily, reused, and dismissed automatically
 * when the activity is destroyed.
 */
package com.bravetix.utils;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bravetix.R;
import com.jaeger.library.StatusBarUtil;

import widget.LoadingDialog;

import tools.ActivityStack;
import tools.SessionManager;

/**
 * Every subclass is added to ActivityStack in onCreate and removed in onDestroy, and runs the
 * session check on each onStart.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Null until the first showLoading call, then reused for the activity's lifetime.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.add(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window is not left attached to a
        // finishing activity.
        dismissLoading();
        super.onDestroy();
        ActivityStack.remove(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SessionManager.check();
    }

    /**
     * 设置布局后设置状态栏颜色
     *
     * @param layoutResID 你的activity内容布局文件
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only this resource-id overload tints; setting content with a View object skips it.
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.main_color), 0);
    }

    public  void finishAllActivities(){
        ActivityStack.clear();
    }

    public  void dismissLoading(){
        // No-op when the dialog was never created or is already hidden, so it is safe to call
        // repeatedly.
        if(null!= loadingDialog&& loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }
    public  void showLoading(){
        if(loadingDialog==null) {
            loadingDialog = new LoadingDialog(this);
        }
        // The message is reset on every call, so any text changed elsewhere is overwritten.
        loadingDialog.setMessage("加载中 ...");
        loadingDialog.show();
    }
}
