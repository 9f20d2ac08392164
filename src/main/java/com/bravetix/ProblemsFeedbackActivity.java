/*
 * Feedback screen that collects a problem description and an optional contact, then posts them
 * with device details as a form-encoded HTTP request off the main thread. onCreate sets the
 * layout, binds the views and wires listeners, with the activity itself acting as text watcher and
 * click handler. The submit click validates the trimmed text and shows loading. It then wraps
 * submitFeedback in an RxJava Observable that runs on the io scheduler and delivers results on the
 * main thread, where a parsed reply closes the screen and each error type maps to a toast. Each
 * subscription is kept in disposables and disposed in onDestroy.
 */
package com.bravetix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.bigorange.app.alipay.bean.ApiResult;
import cn.bigorange.app.libcommon.views.CommonTitleView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravetix.utils.BaseActivity;

import device.DeviceInfo;
import device.Launcher;

import exception.NetworkException;

import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import io.reactivex.schedulers.Schedulers;

import tools.IoUtils;
import app.local.ToastUtils;

import util.NetworkUtils;
import app.local.StringUtils;

/**
 * 问题反馈
 *
 */
public class ProblemsFeedbackActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * 标题栏
     */
    private CommonTitleView titleView;

    /**
     * 反馈输入框
     */
    private EditText inputEdit;

    /**
     * 输入字数计数
     */
    private TextView countText;

    /**
     * 发布按钮
     */
    private Button submitButton;

    /**
     * 服务按钮
     */
    private Button serviceButton;

    /**
     * 拨打电话
     */
    private Button dialButton;

    /**
     * 订阅集合
     */
    private final List<Disposable> disposables = new ArrayList<>();

    /**
     * 绑定监听器
     */
    private void setListeners() {
        // 标题栏返回键监听
        titleView.setOnCommonTitleBackClickListener(new CommonTitleView.OnCommonTitleBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        // 监听输入内容变化，用于实时显示输入字数
        inputEdit.addTextChangedListener(this);
        // 提交按钮监听
        submitButton.setOnClickListener(this);
        // 服务按钮监听
        serviceButton.setOnClickListener(this);
        // 拨打电话
        dialButton.setOnClickListener(this);
    }

    /**
     * 初始化视图
     */
    private void bindViews() {
        // 标题栏
        titleView = findViewById(R.id.titleView);

        // 输入框
        inputEdit = findViewById(R.id.editText);

        // 输入字数计数
        countText = findViewById(R.id.contentCount);

        // 提交按钮
        submitButton = findViewById(R.id.okButton);

        // 服务按钮
        serviceButton = findViewById(R.id.serviceButton);

        // 拨打电话
        dialButton = findViewById(R.id.dialButton);
    }

    /**
     * 提交反馈信息到服务器
     *
     * @param contact     联系方式
     * @param content     反馈内容
     * @param deviceInfo  设备信息
     * @param emitter     结果发射器
     */
    private void submitFeedback(String contact, String content, DeviceInfo deviceInfo, ObservableEmitter<ApiResult<String>> emitter) {
        // Declared outside the try so the finally block can reach them; any not yet opened when a
        // failure happens are still null there.
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            URL url = new URL("https://pay.service.example/randomnumbergenerator/app/feedback/insert");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            // Both limits are 30000 ms, i.e. 30 seconds; a read that runs past the limit surfaces
            // as a SocketTimeoutException in onClick's error handler.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.connect();
            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
            // Each value is URL-encoded as UTF-8 so user text cannot split fields, e.g. "a&b c"
            // becomes "a%26b+c"; contact and content come from getText().toString() and are never
            // null.
            String contentBody = "contact=" + URLEncoder.encode(contact, "UTF-8") + "&content=" + URLEncoder.encode(content, "UTF-8") + "&deviceInfo=" + URLEncoder.encode(deviceInfo.toString(), "UTF-8");
            // writeBytes keeps only the low byte of each char, which loses nothing here because
            // URL-encoded output is plain ASCII.
            dos.writeBytes(contentBody);
            dos.flush();
            // The body must be finished before getResponseCode, which completes the request and
            // reads the status line.
            dos.close();
            // Only status 200 is parsed; any other code, such as 500, becomes a NetworkException
            // and shows the matching toast.
            if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
                is = urlConnection.getInputStream();
                isr = new InputStreamReader(is);
                br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks, so the lines are joined into one string before JSON
                // parsing.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                // The anonymous TypeToken subclass keeps the generic argument at runtime so Gson
                // builds ApiResult<String> rather than a raw type.
                Type type = new TypeToken<ApiResult<String>>(){}.getType();
                ApiResult<String> result = new Gson().fromJson(sb.toString(), type);
                // Whatever the body parses to is emitted, and the observer treats any emission as
                // a successful submission.
                emitter.onNext(result);
            } else {
                emitter.onError(new NetworkException("网络错误，网络连接失败，请稍后重试"));
            }
        } catch (Exception e) {
            // Any failure here, from opening the connection through JSON parsing, goes to onError,
            // where its class picks the message.
            emitter.onError(e);
        } finally {
            IoUtils.closeAll(urlConnection, is, isr, br);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.okButton) {
            // Trimming makes whitespace-only input count as empty, and the 1000 limit applies to
            // the trimmed length: 1000 characters pass, 1001 are rejected.
            String content = inputEdit.getText().toString().trim();
            if (StringUtils.isEmpty(content)) {
                ToastUtils.showLong("请输入您遇到的问题、意见、建议");
                return;
            }
            if (content.length() > 1000) {
                ToastUtils.showLong("输入字数不能超过1000个");
                return;
            }
            showLoading();
            // The contact field is read only at submit time and is never bound in bindViews; an
            // empty contact is still sent as an empty value.
            String qq = ((EditText) findViewById(R.id.qqEdit)).getText().toString().trim();
            // Built on the main thread with the application context, then converted to text on the
            // io thread inside submitFeedback.
            DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext());
            // subscribeOn runs the blocking request on an io thread; observeOn moves the callbacks
            // back to the main thread so toasts, dismissLoading and finish touch the UI safely.
            Observable.<ApiResult<String>>create(emitter -> submitFeedback(qq, content, deviceInfo, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResult<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept so onDestroy can dispose the request if the user leaves before
                            // it returns, stopping delivery to a destroyed activity.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(ApiResult<String> apiResult) {
                            dismissLoading();
                            ToastUtils.showLong("意见反馈成功！感谢您的意见和建议！");
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoading();
                            // Connectivity is checked first, so while offline this message wins
                            // whatever the exception type.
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

                        // submitFeedback never calls onComplete, so there is nothing to do here.
                        @Override
                        public void onComplete() {
                        }
                    });
        } else if (id == R.id.serviceButton) {
            Launcher.open(this);
        } else if (id == R.id.dialButton) {
            try {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:12345678900"));
                startActivity(intent);
            } catch (Exception e) {
                ToastUtils.showShort("未找到拨号应用，请检查设备是否支持电话功能");
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews because findViewById searches it, and
        // setListeners must follow bindViews or the fields would still be null.
        setContentView(R.layout.activity_problems_feedback);
        bindViews();
        setListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Disposable disposable : disposables) {
            // Subscriptions that already finished report isDisposed and are skipped; the list
            // holds one entry for each submit tap.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts the raw text, including leading and trailing spaces, so "  ab" shows "4/1000字"
        // while submit checks the trimmed length of 2.
        countText.setText(s.length() + "/1000字");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void initData() {

    }

}
