/*
 * Runs one-time library setup on the IntentService worker thread when started with action
 * "initApplication". It initializes the app components and services, then installs a global RxJava
 * error handler that reports and logs undeliverable errors instead of letting RxJava rethrow them.
 */
package com.bravetix.service;

import android.app.IntentService;
import android.content.Intent;

import core.AppServices;

import tools.LogUtils;
import tools.AppInitializer;
import tools.CrashReporter;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Description : 应用初始化
 */
public class InitializeService extends IntentService {
    public InitializeService() {
        super("InitializeService");
    }

    private void initLibraries() {
        AppInitializer.init();
        AppServices.getInstance().init();
        //处理全局的错误
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                CrashReporter.report(throwable, null);
                LogUtils.error("MyApplication", "Undeliverable exception received", throwable);
            }
        });
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action does nothing.
        if (intent != null && "initApplication".equals(intent.getAction())) {
            initLibraries();
        }
    }
}
