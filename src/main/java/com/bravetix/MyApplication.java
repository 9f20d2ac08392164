/*
 * Calls the base onCreate, then MmkvHelper.init2 and SessionManager.register, then starts
 * InitializeService with action initApplication.
 */
package com.bravetix;

import android.content.Intent;

import app.local.MmkvHelper;
import cn.bigorange.app.libcommon.BaseApplication;

import com.bravetix.service.InitializeService;

import tools.SessionManager;

public class MyApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // Runs first, so the static context is set before the calls below.
        super.onCreate();
        MmkvHelper.init2(this);
        SessionManager.register(this);
        Intent intent = new Intent(this, InitializeService.class);
        intent.setAction("initApplication");
        startService(intent);
    }
}
