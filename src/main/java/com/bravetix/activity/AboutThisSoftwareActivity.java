/*
 * Builds an "about" screen that links to the help, about, feedback, user agreement and privacy
 * policy pages, and offers share, download-page, rate and update-check actions. Share, download
 * page and update check all go through fetchConfig, which wraps a blocking HTTP GET in an
 * Observable that runs on the io scheduler and delivers on the main thread. Each subscription's
 * Disposable is kept so that onDestroy can dispose it. The update path compares the installed
 * version code with the server's and, once the user confirms, starts DownloadService with the APK
 * URL. On Android O and later it first goes through the unknown-sources settings screen when
 * install permission is missing. A hidden text view opens a password dialog after ten quick taps,
 * and the right password leads to DebugInfoActivity.
 */
package com.bravetix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.bigorange.app.alipay.bean.ApiResult;
import cn.bigorange.app.libcommon.views.CommonTitleView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravetix.R;
import com.jauker.widget.BadgeView;
import com.bravetix.AboutUsActivity;
import com.bravetix.HelpActivity;
import com.bravetix.ProblemsFeedbackActivity;
import com.bravetix.entity.TbRandomGeneratorConfig;
import com.bravetix.service.DownloadService;
import com.bravetix.utils.BaseActivity;

import tools.IoUtils;
import app.local.StringUtils;
import app.local.ToastUtils;

import exception.NetworkException;

import util.NetworkUtils;

import appinfo.AppUtils;

import dialog.MessageDialog;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *
 * 关于软件---Activity
 *
 */
public class AboutThisSoftwareActivity extends BaseActivity implements View.OnClickListener, CommonTitleView.OnCommonTitleBackClickListener {

    private LinearLayout helpLayout; //帮助中心
    private LinearLayout aboutUsLayout; //关于我们
    private LinearLayout feedbackLayout; //问题反馈
    private TextView protocolText; //用户协议
    private TextView policyText; //隐私政策
    private LinearLayout rateButton; //好评鼓励

    private CommonTitleView titleView;
    private LinearLayout shareButton;
    private LinearLayout checkUpdateButton;
    /**
     * View the update badge attaches to; the badge itself is only built inside setBadgeVisible.
     */
    private View updateTargetView;
    /**
     * Stays null until setBadgeVisible(true) first runs, so hiding the badge before an update has
     * been seen does nothing.
     */
    private BadgeView badgeView;
    private LinearLayout downloadButton;
    private TextView debugTrigger;
    /**
     * Taps on debugTrigger counted inside the window that resetTapCountTask closes; reaching 10
     * opens the password dialog.
     */
    private int tapCount = 0;
    /**
     * Bound to the main looper, so the reset runs on the same thread as the taps and needs no
     * synchronization.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Every fetchConfig subscription adds its Disposable here in onSubscribe, and onDestroy
     * disposes those still active so results don't reach a finished screen.
     */
    private final List<Disposable> disposables = new ArrayList<>();

    /**
     * Carries the download URL across the trip to the install-permission settings screen;
     * onActivityResult reads it back for request code 777.
     */
    private String pendingApkUrl;

    /**
     * Held in a field so the button listeners, created before the dialog exists, can dismiss it.
     */
    private MessageDialog updateDialog;

    /**
     * Clears the tap count when the two-second window that began with the first tap ends.
     */
    private final Runnable resetTapCountTask = () -> tapCount = 0;

    /**
     * Fetches the remote config and acts on one field. Action 1 shares getShareContent as plain
     * text through a chooser, and action 2 opens getDownloadPageUrl in a viewer. Any other value
     * only shows and hides the loading indicator. A null result, null data or a blank field ends
     * silently after the indicator is dismissed.
     */
    private void handleConfigAction(int action) {
        showLoading();
        fetchConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<TbRandomGeneratorConfig>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered so onDestroy can dispose this request if the screen closes
                        // before the response arrives.
                        AboutThisSoftwareActivity.this.disposables.add(d);
                    }

                    @Override
                    public void onNext(ApiResult<TbRandomGeneratorConfig> result) {
                        // Dismissed before the null checks so the loading indicator never stays up
                        // on an empty response.
                        dismissLoading();
                        if (result == null) return;
                        TbRandomGeneratorConfig data = result.getData();
                        if (data == null) return;
                        if (action == 1) {
                            String content = data.getShareContent();
                            if (StringUtils.isNotBlank(content)) {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                // The app name in quotes plus the share suffix; the same text is
                                // used as the subject and as the chooser title.
                                String shareTitle = "\"" + AboutThisSoftwareActivity.this.getResources().getString(R.string.app_main_name) + "\"分享";
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AboutThisSoftwareActivity.this.startActivity(Intent.createChooser(shareIntent, shareTitle));
                            }
                        } else if (action == 2) {
                            String url = data.getDownloadPageUrl();
                            if (StringUtils.isNotBlank(url)) {
                                AboutThisSoftwareActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        // Connectivity is checked first, so with no network the connectivity
                        // message wins over the exception type. Otherwise the exception class
                        // picks the toast, and NetworkException is what requestConfig emits on a
                        // non-200 status.
                        if (!NetworkUtils.isConnected()) {
                            ToastUtils.showShort("网络连接不可用，请检查网络连接");
                        } else if (e instanceof ConnectException) {
                            ToastUtils.showShort("无法访问服务器，请稍后重试");
                        } else if (e instanceof SocketTimeoutException) {
                            ToastUtils.showShort("网络连接超时，请稍后重试");
                        } else if (e instanceof UnknownHostException) {
                            ToastUtils.showShort("未找到主机，请稍后重试");
                        } else if (e instanceof NetworkException) {
                            ToastUtils.showShort("网络错误，网络连接失败，请稍后重试");
                        } else {
                            ToastUtils.showShort("系统异常，请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Shows the update dialog only when the server's version code is higher than the installed one
     * and a download URL is present; otherwise it hides the badge and toasts the current version
     * name. A missing server code counts as 0, so it never triggers an update. Example: installed
     * 10 and server 11 with a URL gives the dialog; server 10 gives the already-latest toast.
     */
    private void promptUpdate(TbRandomGeneratorConfig config) {
        if (config == null) return;
        int serverVersionCode = config.getNewVersionCode() == null ? 0 : config.getNewVersionCode();
        String downloadUrl = config.getDownloadUrl();
        if (AppUtils.getVersionCode(this) < serverVersionCode
                && StringUtils.isNotBlank(downloadUrl)) {
            setBadgeVisible(true);
            // Blank or null messages become an empty string so the dialog body never shows null
            // text.
            String msg = StringUtils.isBlank(config.getUpdateMessage())
                    ? "" : config.getUpdateMessage();
            updateDialog = new MessageDialog(this, "更新提示",
                    msg, "下次再说",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateDialog.dismiss();
                        }
                    },
                    "立即更新",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateDialog.dismiss();
                            // Per-app install permission only exists from Android O, so older
                            // versions go straight to the download.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                boolean canInstall = getPackageManager()
                                        .canRequestPackageInstalls();
                                if (!canInstall) {
                                    // Saved before leaving the screen so onActivityResult can
                                    // start the download after the user returns.
                                    pendingApkUrl = downloadUrl;
                                    Uri packageUri = Uri.parse("package:"
                                            + getPackageName());
                                    Intent intent = new Intent(
                                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                            packageUri);
                                    // Request code 777 is matched in onActivityResult to resume
                                    // after the settings screen.
                                    startActivityForResult(intent, 777);
                                    return;
                                }
                            }
                            Intent download = new Intent(AboutThisSoftwareActivity.this, DownloadService.class);
                            download.putExtra("apkUrl", downloadUrl);
                            startService(download);
                        }
                    }, false,  false);

            updateDialog.show();
        } else {
            setBadgeVisible(false);
            ToastUtils.showShort("当前已是最新版本：V" + AppUtils.getVersionName(this));
        }
    }

    /**
     * Cold Observable: each subscription runs a new requestConfig call on the scheduler chosen by
     * subscribeOn, which is io for every caller here.
     */
    public static Observable<ApiResult<TbRandomGeneratorConfig>> fetchConfig() {
        return Observable.create(emitter -> requestConfig(emitter));
    }

    /**
     * Silent check at startup that only toggles the badge and ignores errors. Unlike promptUpdate,
     * it shows the badge without requiring a download URL.
     */
    private void refreshUpdateBadge() {
        fetchConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<TbRandomGeneratorConfig>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        AboutThisSoftwareActivity.this.disposables.add(d);
                    }

                    @Override
                    public void onNext(ApiResult<TbRandomGeneratorConfig> result) {
                        if (result == null) return;
                        TbRandomGeneratorConfig data = result.getData();
                        if (data == null) return;
                        int serverVersionCode = data.getNewVersionCode() == null ? 0 : data.getNewVersionCode();
                        boolean available = AppUtils.getVersionCode(AboutThisSoftwareActivity.this) < serverVersionCode;
                        AboutThisSoftwareActivity.this.setBadgeVisible(available);
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * Reads versionName from PackageManager; on any failure it logs the error and leaves the text
     * empty.
     */
    private void showVersionName(){
        TextView versionText = findViewById(R.id.tv_app_version);
        try {
            PackageManager pManager = this.getPackageManager();
            PackageInfo pInfo = pManager.getPackageInfo(this.getPackageName(), 0);
            versionText.setText("V" + pInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
            versionText.setText("");
        }
    }

    /**
     * Blocking GET of the config JSON with 10-second connect and read timeouts. A 200 response is
     * read line by line and joined without separators, dropping newlines, which JSON tolerates
     * between tokens. Gson then parses it into ApiResult<TbRandomGeneratorConfig>, which is passed
     * to onNext. Any other status emits a NetworkException, and thrown exceptions go to onError.
     * onComplete is never called, so a subscriber gets one onNext or one onError.
     */
    private static void requestConfig(ObservableEmitter<ApiResult<TbRandomGeneratorConfig>> emitter) throws Exception {
        HttpURLConnection conn = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            URL url = new URL("https://config.vendor.example/randomnumbergenerator/app/config/getConfig");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.connect();
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                is = conn.getInputStream();
                isr = new InputStreamReader(is);
                br = new BufferedReader(isr);
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) response.append(line);
                String result = response.toString();
                Gson gson = new Gson();
                ApiResult<TbRandomGeneratorConfig> config = gson.fromJson(result,
                        new TypeToken<ApiResult<TbRandomGeneratorConfig>>(){}.getType());
                emitter.onNext(config);
            } else {
                emitter.onError(new NetworkException("网络错误，网络连接失败，请稍后重试"));
            }
        } catch (Exception e) {
            emitter.onError(e);
        } finally {
            // Runs on every path, passing all four resources, some of them possibly still null, to
            // IoUtils.closeAll.
            IoUtils.closeAll(conn, is, isr, br);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_this_software);

        helpLayout = (LinearLayout) findViewById(R.id.ll_help_center);
        aboutUsLayout = (LinearLayout) findViewById(R.id.ll_about_us);
        feedbackLayout = (LinearLayout) findViewById(R.id.ll_problems_feedback);
        protocolText = (TextView) findViewById(R.id.tv_user_protocol);
        policyText = (TextView) findViewById(R.id.tv_private_policy);
        rateButton = (LinearLayout) findViewById(R.id.ll_rate);
        titleView = findViewById(R.id.top_title_view);
        shareButton = findViewById(R.id.ll_share);
        checkUpdateButton = findViewById(R.id.ll_check_update);
        updateTargetView = findViewById(R.id.tv_update_badge);
        downloadButton = findViewById(R.id.ll_download_page);
        // Runs in the background; the badge appears only once the response arrives on the main
        // thread.
        refreshUpdateBadge();

        helpLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        policyText.setOnClickListener(this);
        titleView.setOnCommonTitleBackClickListener(this);
        debugTrigger = findViewById(R.id.tv_debug_trigger);
        // The hidden trigger gets its own handler rather than the shared onClick, so its listener
        // can be removed on its own after ten taps.
        debugTrigger.setOnClickListener(v -> onHiddenTapped(v));

        rateButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        checkUpdateButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        //公司名网站
        TextView tv_gongsi = (TextView) findViewById(R.id.tv_app_gs);
        tv_gongsi.setText(Html.fromHtml("<a href='https://www.vendor.example'>示例开发者</a>"));
        tv_gongsi.setLinkTextColor(Color.parseColor("#586B94"));//设置超链接文本颜色
        // Without a LinkMovementMethod the anchor span would be drawn but taps would not open the
        // link.
        tv_gongsi.setMovementMethod(LinkMovementMethod.getInstance());//设置使其可响应点击事件
        // Must follow setText, because it spans the text the view holds at that moment.
        removeUnderline(tv_gongsi);//去除下划线

        //备案信息
        TextView tv_beian = (TextView) findViewById(R.id.tv_app_beian);
        tv_beian.setText(Html.fromHtml("<a href='https://beian.miit.gov.cn/'>APP备案编号：皖ICP备00000000号-0A</a>"));
        tv_beian.setLinkTextColor(Color.parseColor("#586B94"));//设置超链接文本颜色
        tv_beian.setMovementMethod(LinkMovementMethod.getInstance());//设置使其可响应点击事件
        removeUnderline(tv_beian);//去除下划线

        //设置当前版本号
        showVersionName();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.ll_help_center){
            startActivity(new Intent(this, HelpActivity.class));
        }else if( viewId == R.id.ll_problems_feedback){
            startActivity(new Intent(this, ProblemsFeedbackActivity.class));
        }else if(viewId == R.id.ll_about_us){
            startActivity(new Intent(this, AboutUsActivity.class));
        }else if(viewId == R.id.tv_user_protocol){
            startActivity(new Intent(this, ProtocolActivity.class));
        }else if(viewId == R.id.tv_private_policy){
            startActivity(new Intent(this, PolicyActivity.class));
        }else if (viewId == R.id.ll_rate){ //好评鼓励
            //跳转到应用市场后让用户进行评分
            openMarket();
        }else if (viewId == R.id.ll_share){
            handleConfigAction(1);
        }else if(viewId == R.id.ll_download_page){
            handleConfigAction(2);
        }else if (viewId == R.id.ll_check_update) {
            checkForUpdate();
        }
    }

    /**
     * Uses the same fetch and error toasts as handleConfigAction but hands the config to
     * promptUpdate. A null result or null data just dismisses loading with no message.
     */
    private void checkForUpdate() {
        showLoading();
        fetchConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<TbRandomGeneratorConfig>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        AboutThisSoftwareActivity.this.disposables.add(d);
                    }

                    @Override
                    public void onNext(ApiResult<TbRandomGeneratorConfig> result) {
                        dismissLoading();
                        if (result == null) return;
                        TbRandomGeneratorConfig data = result.getData();
                        if (data == null) return;
                        promptUpdate(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        if (!NetworkUtils.isConnected()) {
                            ToastUtils.showShort("网络连接不可用，请检查网络连接");
                        } else if (e instanceof ConnectException) {
                            ToastUtils.showShort("无法访问服务器，请稍后重试");
                        } else if (e instanceof SocketTimeoutException) {
                            ToastUtils.showShort("网络连接超时，请稍后重试");
                        } else if (e instanceof UnknownHostException) {
                            ToastUtils.showShort("未找到主机，请稍后重试");
                        } else if (e instanceof NetworkException) {
                            ToastUtils.showShort("网络错误，网络连接失败，请稍后重试");
                        } else {
                            ToastUtils.showShort("系统异常，请稍后重试");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
     }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(resetTapCountTask);
        for (Disposable d : disposables) {
            if (d != null && !d.isDisposed()) d.dispose();
        }
    }

    /**
     * Overrides updateDrawState to clear the underline flag instead of setting it, so any text it
     * covers is drawn without an underline.
     */
    public  class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * 去除下划线
     */
    private void removeUnderline(TextView textView) {
        // Only Spannable text can take the span, which covers the whole length; other text is left
        // unchanged.
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            Spannable s = (Spannable) textView.getText();
            s.setSpan(new NoUnderlineSpan(), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    void openMarket() {
        // Targets the store detail page for this package through the market scheme.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("您没有安装应用市场");
        }
    }

    /**
     * Builds and styles the badge on the first show and attaches it to updateTargetView; later
     * calls only switch its visibility.
     */
    public void setBadgeVisible(boolean visible) {
        if (visible) {
            if (badgeView == null) {
                badgeView = new BadgeView(this);
                badgeView.setTargetView(updateTargetView);
                badgeView.setBackground(12, Color.parseColor("#F24541"));
                badgeView.setBadgeGravity(Gravity.START | Gravity.CENTER);
                badgeView.setBadgeMargin(5, 0, 0, 0);
                badgeView.setText("新版本");
                badgeView.setTextSize(10f);
            }
            if (badgeView != null) {
                badgeView.setVisibility(View.VISIBLE);
            }
        } else {
            if (badgeView != null) {
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 777) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean canInstall = getPackageManager().canRequestPackageInstalls();
                if (!canInstall) {
                    // Declined: back on this screen; 立即更新 asks again.
                    return;
                }
            }
            Intent download = new Intent(AboutThisSoftwareActivity.this, DownloadService.class);
            download.putExtra("apkUrl", pendingApkUrl);
            startService(download);
        }
    }

    /**
     * The first tap starts a two-second timer that resets the count, so all ten taps must land
     * within two seconds of the first. Example: ten taps spread over 1.8 s open the dialog; if
     * only 7 land before 2 s, the count returns to 0 and the next tap starts a new window. At ten,
     * the trigger is disabled and its listener removed, so the dialog opens at most once per
     * screen instance.
     */
    private void onHiddenTapped(View v) {
        tapCount++;
        if (tapCount == 1) {
            handler.postDelayed(resetTapCountTask, 2000);
        }
        if (tapCount >= 10) {
            handler.removeCallbacks(resetTapCountTask);
            tapCount = 0;
            debugTrigger.setOnClickListener(null);
            debugTrigger.setEnabled(false);
            showPasswordDialog();
        }
    }

    /**
     * Not cancelable, so only its two buttons close it.
     */
    private void showPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("请输入密码");
        final EditText et = new EditText(this);
        builder.setView(et);
        builder.setPositiveButton("确定", (dialog, which) -> onPasswordConfirmed(et, dialog, which));
        builder.setNegativeButton("取消", (dialog, which) -> onPasswordCancelled(dialog, which));
        builder.show();
    }

    /**
     * Compares the typed text with getDatePassword at the moment of confirming. A match opens
     * DebugInfoActivity; a mismatch only closes the dialog, with no message.
     */
    private void onPasswordConfirmed(EditText et, DialogInterface dialog, int which) {
        dialog.cancel();
        if (TextUtils.equals(et.getText().toString(), getDatePassword())) {
            startActivity(new Intent(this, DebugInfoActivity.class));
        }
    }

    private static void onPasswordCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Formats the current time as year, month, day, hour and minute in the default time zone with
     * no separators (12 digits), so the expected text changes every minute.
     */
    public String getDatePassword() {
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
        return simpleDateFormat.format(now);
    }

}
