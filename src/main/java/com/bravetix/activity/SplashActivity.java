/*
 * Entry screen that makes the user agree to the user agreement and privacy policy, then shows a
 * full-screen splash ad before opening MainActivity. On the first run a UserProtocolDialog is
 * shown; agreeing stores a flag, starts the analytics trackers and loads the ad, while later runs
 * load the ad directly. The ad is fetched first and shown in splashContainer once loaded; a
 * dismissal, a failed load after a minimum wait, or a setup error all end in jumpToMain.
 * canEnterMain, switched by onPause and onResume, holds the jump back until the screen is in the
 * foreground.
 */
package com.bravetix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.bravetix.MainActivity;
import com.bravetix.R;
import com.bravetix.view.UserProtocolDialog;

import app.local.SharedPrefs;
import app.local.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import analytics.EventTracker;
import analytics.StatsTracker;
import analytics.UsageTracker;

public class SplashActivity extends Activity implements SplashADListener {
    private ViewGroup splashContainer;//开屏广告承载容器

    /**
     * Set by onResume and by a dismissal that arrives while the screen is paused; cleared by
     * onPause. It is true only while the screen is resumed or while a jump waits for the next
     * resume.
     */
    public boolean canEnterMain = false;

    /**
     * onNoAD keeps the screen up at least this long, counted from loadStartTime.
     */
    private int minDisplayMs=2000;//无广告时最小显示时间(毫秒)
    private long loadStartTime=0;//开始加载开屏广告的时间

    private SplashAD splashAd;//腾讯开屏广告控制对象

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Together with exitConfirmed, this records the two taps on Disagree that onDestroy needs
     * before it kills the process.
     */
    private boolean cancelPressed = false;//是否已点击过“取消”

    private boolean exitConfirmed = false;//是否已点击“确认退出”

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //防多开
        Intent launchIntent = getIntent();
        // A launcher start that lands in an existing task where this is not the root finishes at
        // once, so tapping the icon does not stack a second splash over the running app.
        if (!isTaskRoot() && launchIntent != null && launchIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && launchIntent.getAction() != null && launchIntent.getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        // 一起进入全屏沉浸模式
        hideSystemUi();


        setContentView(R.layout.activity_splash);

        splashContainer = (ViewGroup) findViewById(R.id.splash_container);

        //检查用户是否已经同意过协议政策
        boolean isConfirmPolicy = SharedPrefs.getBoolean("is_confirm_policy", false);
        // Only onAgree below writes this flag, so after one agreement later launches skip the
        // dialog.
        if (isConfirmPolicy){
            loadSplashAd();
        }else {
            new UserProtocolDialog(this).setListener(new UserProtocolDialog.OnProtocolClickListener() {
                @Override
                public void onAgree(UserProtocolDialog v) {
                    v.dismiss();
                    //保存为已经同意状态
                    SharedPrefs.putValue("is_confirm_policy",true);

                    //数据分析初始化
                    StatsTracker.init();
                    UsageTracker.init();
                    EventTracker.init();

                    //加载开屏广告
                    loadSplashAd();
                }

                @Override
                public void onDisagree(UserProtocolDialog v) {
                    // The first Disagree only shows a toast. The second sets exitConfirmed and
                    // finishes, and onDestroy then kills the process.
                    if (!cancelPressed){
                        cancelPressed = true;
                        ToastUtils.showShort("您需要同意后才可以继续使用“随机数生成器”提供的服务");
                    }else {
                        //再点击一次后退出应用
                        exitConfirmed = true;
                        finish();
                    }

                }

                @Override
                public void onPolicyClick(UserProtocolDialog v) {
                    Intent intent = new Intent(SplashActivity.this, PolicyActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onProtocolClick(UserProtocolDialog v) {
                    Intent intent = new Intent(SplashActivity.this, ProtocolActivity.class);
                    startActivity(intent);
                }
            }).show();
        }

    }

    private void loadSplashAd(){
        loadStartTime = System.currentTimeMillis();
        try {
            splashAd = new SplashAD(this, "YOUR_SPLASH_POS_ID", this, 0);//开屏广告
            // If there is no container or the activity is already closing, nothing is fetched and
            // the app moves straight on.
            if (splashContainer == null || isFinishing()) {
                jumpToMain();
                return;
            }
            splashContainer.removeAllViews();
            LoadAdParams loadAdParams = buildAdParams("splash");
            splashAd.setLoadAdParams(loadAdParams);

            // 拉取开屏广告
            refreshFullScreen();
            // This loads the ad without showing it; onADLoaded then puts it into splashContainer.
            splashAd.fetchAdOnly();
        }catch (Exception e){
            // An exception during ad setup skips the ad instead of leaving the user stuck on the
            // splash.
            jumpToMain();
        }
    }

    private void refreshFullScreen() {
        hideSystemUi();
    }

    /**
     * Puts the placement name under "custom_key" as developer extras on the ad request;
     * loadSplashAd passes "splash".
     */
    static LoadAdParams buildAdParams(String position){
        Map<String,String> extras = new HashMap<>();
        extras.put("custom_key",position);
        LoadAdParams loadAdParams = new LoadAdParams();
        loadAdParams.setDevExtra(extras);
        return loadAdParams;
    }

    /* 隐藏系统 UI，实现沉浸式效果 */
    private void hideSystemUi() {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        // Sticky immersive mode needs KitKat or later; older versions only dim the bars with
        // low-profile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        final Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(uiOptions);
        // When the user swipes the bars back in, this listener applies the same flags again so
        // they hide.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(this::onUiVisibilityChanged);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // From Android P the window extends into cutout areas on the short edges, so the
            // splash covers the whole screen.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    private void onUiVisibilityChanged(int visibility){
        refreshFullScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清理潜在的跳转任务，防止泄漏
        mainHandler.removeCallbacksAndMessages(null);
        if (splashContainer != null) {
            splashContainer.removeAllViews();
            splashContainer = null;
        }
        if (splashAd != null) {
            splashAd = null;
        }

        // 在用户两次点击退出后确保进程被杀死
        if (cancelPressed && exitConfirmed) {
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } catch (Exception ignore) {}
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, menu and home are consumed here, so these keys cannot leave the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A call while the screen is resumed jumps now; a call while it is paused only sets the flag,
     * and the next onResume makes the jump. Example: if onPause clears the flag and the dismissal
     * then arrives, the flag becomes true and returning to the app completes the jump.
     */
    private void tryEnterMain(){
        if (canEnterMain){
            jumpToMain();
        }else {
            canEnterMain = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check comes before the assignment: true here means a jump was armed while paused,
        // while the first resume only sets the flag.
        if (canEnterMain) {
            tryEnterMain();
        }
        canEnterMain = true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        canEnterMain = false;
    }


    @Override
    public void onADPresent() {

    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADTick(long millisUntilFinished) {

    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADDismissed() {
        tryEnterMain();
    }


    @Override
    public void onNoAD(AdError error) {
        //处理广告加载失败的情况
        long elapsed = System.currentTimeMillis() - loadStartTime;
        // Example: a failure after 500 ms waits another 1500 ms; a failure after 2500 ms jumps at
        // once.
        long delay = elapsed > minDisplayMs ? 0 : (minDisplayMs - elapsed);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                jumpToMain();
            }
        }, delay);
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        splashAd.showAd(splashContainer);
    }

    private void jumpToMain(){
        Intent intent = getIntent();
        //app位于后台，点击icon重新启用app
        if (intent != null && intent.getBooleanExtra("isFromBackground",false)) {
                finish();
                // Passing zero for both animations makes the switch away from the splash instant.
                overridePendingTransition(0, 0);
        }else {
            //重新启动app
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
                overridePendingTransition(0, 0);
        }
    }

}
