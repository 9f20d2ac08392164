/*
 * Main screen of a random-number generator, which draws integers either from an inclusive range or
 * from a saved custom list. It applies exclude, keep, dan and lucky settings, then shows the
 * result, plays a sound, speaks it and stores a Record on a background thread. Settings are read
 * from SharedPrefs into the fields declared at the bottom of the class. They are reread when a
 * LiveEventBus key fires or when a launched activity returns result code 666. The generate button,
 * a shake and the countdown timer all end in generate(). An update check may start
 * DownloadService; request code 777 resumes it after the install-permission screen. loadSettings()
 * must run after the views are looked up in onCreate, because several loaders write to those
 * views.
 */
package com.bravetix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.bigorange.app.alipay.bean.ApiResult;
import cn.bigorange.jni.RandomGeneratorUtils;

import com.hb.dialog.myDialog.ActionSheetDialog;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.bravetix.activity.AboutThisSoftwareActivity;
import com.bravetix.database.DatabaseHelper;
import com.bravetix.entity.Record;
import com.bravetix.entity.TbRandomGeneratorConfig;
import com.bravetix.service.DownloadService;
import com.bravetix.utils.BaseActivity;

import app.local.PaymentKeyUtil;
import app.local.PaymentManager;
import app.local.SharedPrefs;
import app.local.StringUtils;
import app.local.TtsManager;
import app.local.ToastUtils;

import dialog.MessageDialog;

import exception.GenerateException;

import io.reactivex.disposables.Disposable;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import appinfo.AppUtils;
import helper.ClipboardUtils;
import util.Constants;
import util.ListUtils;
import tools.LogUtils;
import util.ShakeDetector;
import util.SoundPlayer;
import util.ThreadUtils;
import util.DateUtils;

import timer.CountdownListener;
import timer.CountdownTimer;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Acts as its own click, countdown and shake listener, so the button, timer and shake detector all
 * call back into this one object and share its generation state.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, CountdownListener, ShakeDetector.OnShakeListener {

    /**
     * LiveEventBus observer for key_sound. The payload is ignored and the values are reread from
     * SharedPrefs, so a sender only has to post after saving.
     */
    private void onSoundChanged(Object value) {
        loadSoundSettings();
    }

    private void onSpeechChanged(Object value) {
        loadSpeechSettings();
    }

    /**
     * Fired for key_shock_shake. It reruns applyClickSettings(), which also decides whether the
     * generate button has a click listener, not only the vibration flags.
     */
    private void onShockChanged(Object value) {
        applyClickSettings();
    }

    private void onColorChanged(Object value) {
        applyColors();
    }

    private void onTextSizeChanged(Object value) {
        applyTextSize();
    }

    /**
     * Rebuilds danNumbers. A list changed while the timer is running is used by the next timed
     * generation.
     */
    private void onDanChanged(Object value) {
        loadDanNumbers();
    }

    private void onLuckyChanged(Object value) {
        loadLuckyNumbers();
    }

    private void onFilterChanged(Object value) {
        loadFilterNumbers();
    }

    // 检查更新
    private void checkUpdate() {
        // The config request runs on the io scheduler and is delivered on the main thread, because
        // the dialog needs the UI thread. Its Disposable is kept in disposables so that onDestroy
        // can cancel it. onError is empty, so a failed check shows nothing.
        AboutThisSoftwareActivity.fetchConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<TbRandomGeneratorConfig>>() {

                    @Override
                    public void onNext(ApiResult<TbRandomGeneratorConfig> result) {
                        if (result == null) {
                            return;
                        }
                        TbRandomGeneratorConfig tbRandomGeneratorConfig = result.getData();
                        if (tbRandomGeneratorConfig == null) {
                            return;
                        }
                        // A missing newVersionCode counts as 0, so the installed version (>= 0 in
                        // practice) is never older and no dialog appears.
                        int newVersionCode = tbRandomGeneratorConfig.getNewVersionCode() == null ? 0 : tbRandomGeneratorConfig.getNewVersionCode();
                        // 下载地址
                        String downloadUrl = tbRandomGeneratorConfig.getDownloadUrl();
                        // The dialog is shown only when the server version is higher and a
                        // non-blank URL exists. For example, installed 12 and server 13 with a URL
                        // shows it; server 12 or a blank URL returns here.
                        if (AppUtils.getVersionCode(MainActivity.this) >= newVersionCode || !StringUtils.isNotBlank(downloadUrl)) {
                            return;
                        }
                        // A blank update message is replaced by an empty string, so the dialog
                        // never gets null text.
                        String updateMessage = StringUtils.isBlank(tbRandomGeneratorConfig.getUpdateMessage()) ? "" : tbRandomGeneratorConfig.getUpdateMessage();

                        // 检查更新
                        updateDialog =
                                new MessageDialog(MainActivity.this, "更新提示", updateMessage, "下次再说",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The listener reads the updateDialog field, which
                                                // is assigned before show(), so dismiss() never sees
                                                // null once the buttons can be pressed.
                                                updateDialog.dismiss();
                                            }
                                        }, "立即更新", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        updateDialog.dismiss();
                                        // From Android 8.0 an app needs a per-app permission to
                                        // install APKs. Without it, the URL is kept in
                                        // pendingApkUrl and the system settings page opens;
                                        // onActivityResult with request 777 then starts the
                                        // download. With the permission, or on older versions, the
                                        // service starts at once.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
                                            // 先把 apkUrl 存起来
                                            pendingApkUrl = downloadUrl;
                                            Uri packageURI = Uri.parse("package:" + getPackageName());
                                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                            // 跳回来的时候用自定义请求码 777
                                            startActivityForResult(intent, 777);
                                        } else {
                                            // 已经允许或不需要授权：直接启动下载服务
                                            Intent downloadIntent = new Intent(MainActivity.this, DownloadService.class);
                                            // DownloadService reads the URL from the "apkUrl"
                                            // extra. onActivityResult uses the same key.
                                            downloadIntent.putExtra("apkUrl", downloadUrl);
                                            startService(downloadIntent);
                                        }
                                    }
                                }, false, false);
                        updateDialog.show();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Every subscription adds its handle here. The list only grows and is
                        // drained in onDestroy.
                        disposables.add(d);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    // 常用功能
    private void showMenu() {
        // Action sheet over the current result. The three reorder items rewrite generatedNumbers
        // in place and redraw resultText, but they do not touch the saved history Record, which
        // keeps the order from generation time.
        new ActionSheetDialog(this)
                .builder()
                .setTitle("请选择")
                .addSheetItem("升序排列本次随机数", null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // 升序
                        if (generatedNumbers != null && generatedNumbers.size() > 0) {
                            // Ascending sort; buildResultText then re-applies padding, separator
                            // and lucky colours to the new order.
                            Collections.sort(generatedNumbers);
                            resultText = buildResultText(generatedNumbers);
                            resultView.setText(resultText);
                            // Resetting generatedTime makes share() report when the list was
                            // reordered, not when it was generated.
                            generatedTime = DateUtils.format(new Date());
                        }
                    }
                }).addSheetItem("降序排列本次随机数", null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // 降序
                        if (generatedNumbers != null && generatedNumbers.size() > 0) {
                            // Descending order through reverseOrder(); the redraw steps match the
                            // ascending case.
                            Collections.sort(generatedNumbers, Collections.reverseOrder());
                            resultText = buildResultText(generatedNumbers);
                            resultView.setText(resultText);
                            generatedTime = DateUtils.format(new Date());
                        }
                    }
                }).addSheetItem("随机打乱本次随机数", null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // 打乱
                        if (generatedNumbers != null && generatedNumbers.size() > 0) {
                            // Shuffles with the default random source, not the source chosen by
                            // seedSource.
                            Collections.shuffle(generatedNumbers);
                            resultText = buildResultText(generatedNumbers);
                            resultView.setText(resultText);
                            generatedTime = DateUtils.format(new Date());
                        }
                    }
                }).addSheetItem("查看历史记录", null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        startActivity(new Intent(MainActivity.this, RecordActivity.class));
                    }
                }).addSheetItem("分享本次随机数", null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        share();
                    }
                }).addSheetItem("语音播报", null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (generatedNumbers != null && generatedNumbers.size() > 0) {
                            // Speaks only when there is a current result, so an empty screen does
                            // nothing.
                            speechHelper.speakNumbers(generatedNumbers);
                        }
                    }
                }).show();
    }

    // 震动
    private void vibrate() {
        // The Vibrator service is fetched lazily on first use and then reused.
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // One 300 ms one-shot effect at default amplitude is built once and cached for later
            // calls.
            if (vibrationEffect == null) {
                vibrationEffect =
                        VibrationEffect.createOneShot(300L, VibrationEffect.DEFAULT_AMPLITUDE);
            }
            vibrator.vibrate(vibrationEffect);
        } else {
            // Fallback for Android versions < Android 8.0
            vibrator.vibrate(300L);
        }
    }

    // 分享
    private void share() {
        // 构建分享内容
        StringBuilder builder = new StringBuilder();

        // Builds a plain-text summary of the current settings and the last result for the system
        // share sheet. Null text fields become empty strings so the builder never appends "null".
        String timeValue = "";
        if (generatedTime != null) {
            timeValue = generatedTime.trim();
        }
        builder.append("时间: ").append(timeValue).append("\n");

        // sourceMode 1 reports the custom list text. Any other value reports the rangeMin-rangeMax
        // range, which matches generate(), where unknown modes fall back to range generation.
        if (sourceMode == 1) { // 自定义数据模式
            builder.append("数据来源: 自定义数据").append("\n");
            String customValue = "";
            if (customSourceText != null) {
                customValue = customSourceText.trim();
            }
            builder.append("自定义数据: ").append(customValue).append("\n");
        } else { // 随机数范围模式
            builder.append("数据来源: 随机数范围").append("\n");
            builder.append("范围: ")
                    .append(rangeMin)
                    .append(" - ")
                    .append(rangeMax)
                    .append("\n");
        }

        builder.append("个数: ").append(amount).append("\n");

        builder.append("是否允许重复: ");
        // repeatMode 2 also prints the cap; for example, maxRepeatCount 3 gives "at most 3 times".
        if (repeatMode == 0) {
            builder.append("不允许重复");
        } else if (repeatMode == 1) {
            builder.append("允许重复");
        } else if (repeatMode == 2) {
            builder.append("每个数字最多出现 ").append(maxRepeatCount).append(" 次");
        } else {
            builder.append("未知");
        }
        builder.append("\n");

        String sort = "";
        // Any sortMode other than 0 or 1 is reported as descending.
        if (sortMode == 0) {
            sort = "不排序";
        } else if (sortMode == 1) {
            sort = "升序";
        } else {
            sort = "降序";
        }
        builder.append("是否排序: ").append(sort).append("\n");

        // 自定义模式下不显示排除条件
        if (sourceMode != 1) { // 随机数范围模式
            String equalExcludeValue = "";
            if (excludeEqualText != null) {
                equalExcludeValue = excludeEqualText.trim();
            }
            builder.append("排除的数字: ①等于 ").append(equalExcludeValue).append("\n");

            String containExcludeValue = "";
            if (excludeContainText != null) {
                containExcludeValue = excludeContainText.trim();
            }
            builder.append("排除的数字: ②包含 ")
                    .append(containExcludeValue)
                    .append("\n");
        }

        String resultValue = "";
        if (resultText != null) {
            // toString() drops the lucky-number colour spans, so only plain digits and separators
            // are shared.
            resultValue = resultText.toString().trim();
        }
        builder
                .append("本次生成的随机数: ")
                .append("\n")
                .append(resultValue);

        String shareText = builder.toString();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The subject wraps the app name in quotes. It is used for both EXTRA_SUBJECT and the
        // chooser title.
        String sub = "\"" + getResources().getString(R.string.app_main_name) + "\"分享";
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        // NEW_TASK is set on the inner intent before it is wrapped by createChooser.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, sub));
    }

    /**
     * Small list dialog with three entries. The first entry opens SetUpActivity for a result, so a
     * change made there reaches onActivityResult.
     */
    private void showSettingsDialog() {
        final String[] mItems = {"设置", "关于随机数生成器", "意见反馈"};

        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setItems(mItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Request code 200 is not checked on return; onActivityResult reloads
                        // settings on result code 666 whatever the request code.
                        startActivityForResult(new Intent(MainActivity.this, SetUpActivity.class), 200);
                        dialog.dismiss();
                        break;
                    case 1:
                        dialog.dismiss();
                        startActivity(new Intent(MainActivity.this, AboutThisSoftwareActivity.class));
                        break;
                    case 2:
                        dialog.dismiss();
                        startActivity(new Intent(MainActivity.this, ProblemsFeedbackActivity.class));
                        break;
                }
            }

        });
        Dialog settingsDialog = builder.create();
        settingsDialog.show();
        // Window size is changed after show(), since the window and its attributes are read there;
        // the null check covers a dialog without a window.
        if (settingsDialog.getWindow() != null) {
            WindowManager.LayoutParams params = settingsDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            settingsDialog.getWindow().setAttributes(params);
        }
    }

    /**
     * A non-null countDownTimer is the running state. The same button stops a running timer or
     * starts a stopped one.
     */
    private void toggleTimer() {
        if (countDownTimer != null) {
            stopTimer();
            timerButton.setText("定时器准备开始");

        } else {
            // Only 1 to 600 seconds may start. An interval of 0 or 601 loaded from settings shows
            // a toast and leaves the timer stopped.
            if (timerInterval < 1 || timerInterval > 600) {
                ToastUtils.showShort("定时器的时间间隔范围是 1-600 秒，请在设置中修改");
            } else {
                timerButton.setText("定时器运行中 ··· ");
                startTimer();
            }

        }
    }

    // 清空内容
    private void clearResult() {
        // Empties the view, the number list, the rich text and the time, so copy and share see an
        // empty result afterwards. generateRandom and generateFromCustom call this first, so a
        // thrown GenerateException leaves the screen blank.
        if (resultView != null) {
            resultView.setText("");
        }
        if (generatedNumbers != null) {
            generatedNumbers.clear();
        }
        resultText = new SpannableStringBuilder();
        generatedTime = "";
    }

    // 复制内容
    private void copyResult() {
        // Copies the plain text of resultText, without colour spans.
        ClipboardUtils.copy(resultText.toString());
        ToastUtils.showShort("复制成功");
    }

    // 加载设置
    private void loadSettings() {

        // Must run after onCreate has found generateButton, resultView and backgroundLayout,
        // because these apply methods write to those views.
        applyClickSettings();

        applyColors();

        String customTitle = SharedPrefs.getString2("custom_title", "");
        // An empty stored title falls back to the app name resource.
        if (!StringUtils.isNotEmpty(customTitle)) {
            customTitle = getResources().getString(R.string.app_main_name);
        }

        TextView titleView = findViewById(R.id.tv_right);

        titleView.setText(customTitle);

        applyTextSize();

        // Defaults when nothing is saved: range 0 to 100, one number, no repeats, no sorting.
        rangeMin = SharedPrefs.getInt("min", 0);
        rangeMax = SharedPrefs.getInt("max", 100);
        amount = SharedPrefs.getInt("amount", 1);
        repeatMode = SharedPrefs.getInt("spinner_repeat_mode", 0);

        maxRepeatCount = SharedPrefs.getInt("custom_max_repeat_count", 1);

        sortMode = SharedPrefs.getInt("spinner_sort", 0);

        // Index 0 ", ", 1 space, 2 newline, 3 a user string; any other index falls back to ", ".
        int separatorChoice = SharedPrefs.getInt("spinner_separator", 0);
        String customSep = "";
        switch (separatorChoice) {
            case 0:
                separator = ", ";
                break;
            case 1:
                separator = " ";
                break;
            case 2:
                separator = "\n";
                break;
            case 3:
                customSep = SharedPrefs.getString2("custom_separator", "");
                // Turns the two-character sequences backslash-n, backslash-t and backslash-r typed
                // in settings into real newline, tab and carriage-return characters before use as
                // the separator.
                if (!StringUtils.isEmpty(customSep)) {
                    // 替换转义字符
                    customSep = customSep
                            .replace("\\n", "\n")
                            .replace("\\t", "\t")
                            .replace("\\r", "\r");
                } else {
                    // An empty custom separator joins numbers with nothing between them, for
                    // example 1, 2 and 3 render as "123".
                    customSep = "";
                }
                separator = customSep;
                break;
            default:
                separator = ", ";
                break;
        }


        // The stored spinner index is zero-based, so index 0 means width 1 and index 2 gives width
        // 3, under which 7 renders as "007".
        final int digitLengthIndex = SharedPrefs.getInt("spinner_digit_length", 0);
        this.digitLength = digitLengthIndex + 1;

        // Each loader only assigns its own fields from SharedPrefs, so their order here does not
        // matter. loadTimerSettings also stops any running timer.
        loadSeedSource();
        loadLuckyNumbers();
        loadExcludeNumbers();
        loadFilterNumbers();
        loadSoundSettings();
        loadSpeechSettings();
        loadTimerSettings();

        // 数据来源模式
        sourceMode = SharedPrefs.getInt("source_mode", 0);

        // 自定义数据源
        customSourceNumbers = SharedPrefs.getIntList("custom_source_numbers");
        // customSourceText keeps the list in order with duplicates, joined by commas, for sharing
        // and history.
        customSourceText = StringUtils.join(customSourceNumbers, ",");
        // Distinct count of the custom list, used as the limit on unique values. For example, [3,
        // 3, 5] gives 2, so asking for 3 numbers with no repeats fails.
        customSourceCount = ListUtils.distinct(customSourceNumbers).size();  // 记录自定义源的去重后总量

        loadDanNumbers();
    }

    // 停止计时
    private void stopTimer() {
        // timerRunning is cleared before cancelling, so a late onTick or onFinish sees the flag
        // off and neither updates the label nor generates.
        timerRunning = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 构建带颜色的结果文本
     *
     * @param numbers 数字列表
     * @return 格式化后的文本
     */
    private SpannableStringBuilder buildResultText(ArrayList<Integer> numbers) {
        // Widths 2 to 9 are zero-padded; width 1 and any other value fall through to plain
        // toString() below.
        final int length = digitLength;
        if (length >= 2 && length <= 9) {
            // An empty or null list yields an empty builder, so the view shows nothing.
            if (numbers == null || numbers.size() <= 0) {
                return new SpannableStringBuilder();
            }
            // Negatives are formatted from their absolute value with the minus sign in front. With
            // width 3, -7 becomes "-007" and 5 becomes "005"; a value already longer than the
            // width is printed in full.
            final String negFormat = "-%0" + digitLength + "d";
            final String posFormat = "%0" + digitLength + "d";
            SpannableStringBuilder builder = new SpannableStringBuilder();
            final int size = numbers.size();
            for (int i = 0; i < size; i++) {
                Integer n = numbers.get(i);
                // Null entries are skipped and add no text of their own.
                if (n != null) {
                    String formatted;
                    if (n < 0) {
                        formatted = String.format(negFormat, -n);
                    } else {
                        formatted = String.format(posFormat, n);
                    }
                    // Lucky numbers get a foreground colour span over their whole formatted text,
                    // padding included.
                    if (isLuckyNumber(n)) {
                        SpannableString colored = new SpannableString(formatted);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(luckyColor);
                        colored.setSpan(colorSpan, 0, colored.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(colored);
                    } else {
                        builder.append(formatted);
                    }
                    // The separator goes after every entry except the last, so the text never ends
                    // with a separator.
                    if (i != size - 1) {
                        builder.append(separator);
                    }
                }

            }
            return builder;
        } else {
            if (numbers != null && numbers.size() > 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                final int size = numbers.size();
                for (int i = 0; i < size; i++) {
                    Integer n = numbers.get(i);
                    if (n != null) {
                        if (isLuckyNumber(n)) {
                            SpannableString colored = new SpannableString(n.toString());
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(luckyColor);
                            colored.setSpan(colorSpan, 0, colored.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.append(colored);
                        } else {
                            builder.append(n.toString());
                        }
                        if (i != size - 1) {
                            builder.append(separator);
                        }
                    }
                }
                return builder;
            } else {
                return new SpannableStringBuilder();
            }
        }
    }

    /**
     * Returns a value between a and b inclusive in either order. For example, (10, 3) becomes low
     * 3 and high 10, range 8, so the result is 3 to 10.
     */
    private int randomInRange(int a, int b) {
        int low, high;
        if (a <= b) {
            low = a;
            high = b;
        } else {
            low = b;
            high = a;
        }

        int range = high - low + 1; // inclusive

        // seedSource picks how a fresh generator is made for every call: 0 a new Random, 1 a
        // SecureRandom reseeded with 16 generated seed bytes, 2 a Random seeded from the XOR of
        // both UUID halves, 3 a Random seeded from nanoTime after three shift-XOR steps, 4 a
        // Random seeded from the low UUID bits. Any other value goes to RandomGeneratorUtils.
        switch (seedSource) {
            case 0: {
                Random random = new Random();
                return low + random.nextInt(range);
            }
            case 1: {
                SecureRandom sr = new SecureRandom();
                byte[] seed = sr.generateSeed(16);
                sr.setSeed(seed);
                return low + sr.nextInt(range);
            }
            case 2: {
                UUID uuid = UUID.randomUUID();
                long seed = uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
                Random rand = new Random(seed);
                return low + rand.nextInt(range);
            }
            case 3: {
                long seed = System.nanoTime();
                seed ^= (seed << 21);
                seed ^= (seed >>> 35);
                seed ^= (seed << 4);
                Random rand = new Random(seed);
                return low + rand.nextInt(range);
            }
            case 4: {
                long seed = UUID.randomUUID().getLeastSignificantBits();
                Random rand = new Random(seed);
                return low + rand.nextInt(range);
            }
            default: {
                // This call receives the ordered low and high bounds, not the raw arguments.
                return RandomGeneratorUtils.getInstance().generateRandomNumberMaxInRange(low, high);
            }
        }
    }

    /**
     * Reads the colour ints written by the settings screens and applies them to the result text
     * and the background layout. The defaults are used when nothing is stored.
     */
    private void applyColors() {
        // 文字颜色
        final int textColor = SharedPrefs.getInt("text_color_int",
                -9211021);
        resultView.setTextColor(textColor);
        // 背景颜色
        final int bgColor = SharedPrefs.getInt("background_color_int",
                -328966);
        backgroundLayout.setBackgroundColor(bgColor);
    }

    /**
     * Rebuilds the dan set from the stored list. The old set is dropped first, and the set stays
     * null when the list is empty, which isDanNumber and countToGenerate treat as no dan numbers.
     */
    private void loadDanNumbers() {
        danOpen = SharedPrefs.getBoolean("checkbox_dan_open", false);
        List<Integer> numbers = SharedPrefs.getIntList("dan_numbers");
        danText = StringUtils.joinIntegers(numbers);

        if (danNumbers != null) {
            danNumbers.clear();
            danNumbers = null;
        }
        if (numbers != null && numbers.size() > 0) {
            danNumbers = new HashSet<>();
            final int size = numbers.size();
            for (int i = 0; i < size; i++) {
                Integer n = numbers.get(i);
                // Null entries are skipped, and duplicates collapse in the set, so countToGenerate
                // subtracts the distinct dan count.
                if (n != null) {
                    danNumbers.add(n);
                }
            }
        }
    }

    // 加载排除数字
    private void loadExcludeNumbers() {
        // Loads two exclusion rules. Equal-match numbers go into a set; contain-match numbers are
        // stored as decimal strings for substring tests in isExcludedContain.
        excludeEqualOpen = SharedPrefs.getBoolean("checkbox_exclude_numbers_equal_open", false);
        List<Integer> numbers = SharedPrefs.getIntList("first_numbers_excluded");
        excludeEqualText = StringUtils.joinIntegers(numbers);
        if (excludeEqualSet != null) {
            excludeEqualSet.clear();
            excludeEqualSet = null;
        }
        if (numbers != null && numbers.size() > 0) {
            excludeEqualSet = new HashSet<>();
            final int size = numbers.size();
            for (int i = 0; i < size; i++) {
                Integer n = numbers.get(i);
                if (n != null) {
                    excludeEqualSet.add(n);
                }
            }
        }

        excludeContainOpen = SharedPrefs.getBoolean("checkbox_exclude_numbers_contain_open", false);
        List<Integer> numbersContain = SharedPrefs.getIntList("first_numbers_excluded_contain");
        excludeContainText = StringUtils.joinIntegers(numbersContain);
        if (excludeContainList != null) {
            excludeContainList.clear();
            excludeContainList = null;
        }
        if (numbersContain != null && numbersContain.size() > 0) {
            excludeContainList = new ArrayList<>(numbersContain.size());
            final int size = numbersContain.size();
            for (int i = 0; i < size; i++) {
                Integer n = numbersContain.get(i);
                if (n != null) {
                    // Keeping 4 as "4" means it later rejects 4, 14, 40 and -4.
                    excludeContainList.add(Integer.toString(n));
                }
            }
        }
    }

    // 加载保留数字
    private void loadFilterNumbers() {
        // Mirror of loadExcludeNumbers for the keep rules. Contain entries become strings for
        // substring matching, equal entries a set, and each collection stays null when its list is
        // empty.
        filterContainOpen = SharedPrefs.getBoolean("checkbox_filter_numbers_contain_open", false);
        List<Integer> numbersContain = SharedPrefs.getIntList("filter_numbers_contain");
        filterContainText = StringUtils.joinIntegers(numbersContain);
        if (filterContainList != null) {
            filterContainList.clear();
            filterContainList = null;
        }
        if (numbersContain != null && numbersContain.size() > 0) {
            filterContainList = new ArrayList<>(numbersContain.size());
            final int size = numbersContain.size();
            for (int i = 0; i < size; i++) {
                Integer n = numbersContain.get(i);
                if (n != null) {
                    filterContainList.add(Integer.toString(n));
                }
            }
        }

        filterEqualOpen = SharedPrefs.getBoolean("checkbox_filter_numbers_equal_open", false);
        List<Integer> numbers = SharedPrefs.getIntList("filter_numbers_equal");
        filterEqualText = StringUtils.joinIntegers(numbers);
        if (filterEqualSet != null) {
            filterEqualSet.clear();
            filterEqualSet = null;
        }
        if (numbers != null && numbers.size() > 0) {
            filterEqualSet = new HashSet<>();
            final int size = numbers.size();
            for (int i = 0; i < size; i++) {
                Integer n = numbers.get(i);
                if (n != null) {
                    filterEqualSet.add(n);
                }
            }
        }
    }

    /**
     * Disposables from update checks, disposed in onDestroy.
     */
    private final List<Disposable> disposables = new ArrayList<>();

    /**
     * 注册事件监听
     */
    private void registerEvents() {
        // Each key maps to a reload of one group of settings. Observing with this activity as the
        // lifecycle owner ties delivery to its lifecycle, and every handler ignores the posted
        // value and rereads SharedPrefs.
        LiveEventBus.get("key_seed_source")
                .observe(this, this::onSeedSourceChanged);

        LiveEventBus.get("key_timer")
                .observe(this, this::onTimerChanged);

        LiveEventBus.get("key_sound")
                .observe(this, this::onSoundChanged);

        LiveEventBus.get("key_speech")
                .observe(this, this::onSpeechChanged);

        LiveEventBus.get("key_shock_shake")
                .observe(this, this::onShockChanged);

        LiveEventBus.get("key_color")
                .observe(this, this::onColorChanged);

        LiveEventBus.get("key_text_size")
                .observe(this, this::onTextSizeChanged);

        LiveEventBus.get("key_dan")
                .observe(this, this::onDanChanged);

        LiveEventBus.get("key_lucky_numbers_equal_color")
                .observe(this, this::onLuckyChanged);

        LiveEventBus.get("key_filter_numbers")
                .observe(this, this::onFilterChanged);

        LiveEventBus.get("key_exclude_numbers")
                .observe(this, this::onExcludeChanged);
    }

    // 幸运数字
    private void loadLuckyNumbers() {
        // Lucky numbers only affect colouring in buildResultText, not which numbers are drawn. The
        // default colour matches the luckyColor field.
        luckyEqualOpen = SharedPrefs.getBoolean("checkbox_lucky_numbers_equal_open", false);
        luckyColor = SharedPrefs.getInt("lucky_numbers_equal_color_int", -3132877);
        List<Integer> numbersEqual = SharedPrefs.getIntList("lucky_numbers_equal");
        luckyNumbersText = StringUtils.joinIntegers(numbersEqual);
        if (luckyNumbers != null) {
            luckyNumbers.clear();
            luckyNumbers = null;
        }
        if (numbersEqual != null && numbersEqual.size() > 0) {
            luckyNumbers = new HashSet<>();
            final int size = numbersEqual.size();
            for (int i = 0; i < size; i++) {
                Integer n = numbersEqual.get(i);
                if (n != null) {
                    luckyNumbers.add(n);
                }
            }
        }
    }

    // 加载随机数种子来源
    private void loadSeedSource() {
        // The preference key is the same string as the LiveEventBus key that triggers this reload.
        seedSource = SharedPrefs.getInt("key_seed_source", 0);
    }

    // 应用按钮点击模式
    private void applyClickSettings() {
        // With click generation off, the generate button gets no listener at all, leaving shake
        // and timer as the only ways to generate.
        final boolean clickOpen = SharedPrefs.getBoolean("checkbox_click", true);
        if (clickOpen) {
            generateButton.setOnClickListener(this);
        } else {
            generateButton.setOnClickListener(null);
        }
        // shakeEnabled is only read in onResume, so a change here starts or stops the detector on
        // the next resume.
        shakeEnabled = SharedPrefs.getBoolean("checkbox_shake",
                true);

        shockWhenShake = SharedPrefs.getBoolean("checkbox_shock_when_shake",
                true);

        shockWhenClick = SharedPrefs.getBoolean("checkbox_shock_when_click",
                false);

    }

    // 加载提示音设置
    private void loadSoundSettings() {
        soundEnabled = SharedPrefs.getBoolean("checkbox_sound_open",
                true);

        soundIndex = SharedPrefs.getInt("radio_sound_index",
                0);
    }

    /**
     * Rate and pitch are stored as progress ints and converted by SpeechActivity's static helpers.
     * onCreate also calls this from onInitSuccess, so the engine gets them once it is ready.
     */
    private void loadSpeechSettings() {
        speechEnabled = SharedPrefs.getBoolean("checkbox_speech_open",
                false);

        final int speechRate = SharedPrefs.getInt("speech_rate_int",
                48);
        speechHelper.setSpeechRate(SpeechActivity.rateFromProgress(speechRate));

        final int speechPitch = SharedPrefs.getInt("speech_pitch_int",
                34);
        speechHelper.setPitch(SpeechActivity.pitchFromProgress(speechPitch));
    }

    // 应用整体字号
    private void applyTextSize() {
        // The stored size is in sp. onTouchEvent writes back to the same key during a pinch, so
        // the last pinch size survives a restart.
        final int maxTextSize = SharedPrefs.getInt("max_text_size",
                112);
        resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxTextSize);

        zoomTextSize = SharedPrefs.getBoolean("checkbox_zoom_textsize",
                true);
    }

    // 开启计时
    private void startTimer() {
        // Any existing timer is cancelled before a new one is made. The interval is in seconds, so
        // 5 becomes 5000 ms.
        timerRunning = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountdownTimer(timerInterval * 1000L, this);
        countDownTimer.start();
    }

    // 定时器
    private void loadTimerSettings() {
        // Hides the timer button when the timer is disabled. The countdown label is shown only
        // when both the timer and the countdown option are on.
        timerInterval = SharedPrefs.getInt("timer_interval",
                5);

        final boolean timerOpen = SharedPrefs.getBoolean("checkbox_timer_open",
                false);
        if (timerOpen) {
            timerButton.setVisibility(View.VISIBLE);
        } else {
            timerButton.setVisibility(View.GONE);
        }

        final boolean showCount = SharedPrefs.getBoolean("checkbox_timer_open_display_countdown",
                true);
        if (!timerOpen || !showCount) {
            showCountdown = false;
        } else {
            showCountdown = true;
        }

        // Reloading stops any running timer and resets the label, so a settings change always
        // leaves the timer stopped.
        stopTimer();
        timerButton.setText("定时器准备开始");
    }

    /**
     * True only when dan is enabled and the number is in a non-empty dan set.
     */
    private boolean isDanNumber(int n) {
        if (danOpen) {
            if (danNumbers != null && danNumbers.size() > 0) {
                if (danNumbers.contains(n)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 判断是否是排除的数字
    private boolean isExcluded(int n) {
        // Contain rules are checked before equal rules, and both run before any keep filter in the
        // generators.
        if (isExcludedContain(n)) {
            return true;
        }
        if (isExcludedEqual(n)) {
            return true;
        }
        // In no-repeat mode dan numbers are refused during drawing, because they are appended
        // afterwards; this stops one from appearing twice. In the other modes a dan number can be
        // drawn and then appended again.
        if (repeatMode == 0) {
            // 在“允许重复”和“每个数字多次重复”模式下，若开启“胆”功能，事后再添加胆数（不参与随机筛选）
            if (isDanNumber(n)) {
                return true;
            }
        }
        return false;
    }

    // 判断是否是排除的数字（看包含）
    private boolean isExcludedContain(int n) {
        // Matches on decimal text. An entry "1" rejects 1, 10, 21 and 100, and a negative number's
        // minus sign is part of the text searched.
        if (excludeContainOpen) {
            if (excludeContainList != null && excludeContainList.size() > 0) {
                final String src = Integer.toString(n);
                final int size = excludeContainList.size();
                for (int i = 0; i < size; i++) {
                    String e = excludeContainList.get(i);
                    if (src.indexOf(e) != -1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 判断是否是排除的数字（看等于）
    private boolean isExcludedEqual(int n) {
        if (excludeEqualOpen) {
            if (excludeEqualSet != null && excludeEqualSet.size() > 0) {
                if (excludeEqualSet.contains(n)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 根据包含过滤
    private boolean passesFilterContain(int number) {
        // A number passes when the filter is off or empty, or when its decimal text contains at
        // least one entry. With entry "3", 13 passes and 24 fails.
        if (!filterContainOpen) {
            return true;
        }
        if (filterContainList == null || filterContainList.size() <= 0) {
            return true;
        }

        final String src = Integer.toString(number);
        final int size = filterContainList.size();

        for (int i = 0; i < size; i++) {
            String e = filterContainList.get(i);
            if (src.indexOf(e) != -1) {
                return true;
            }
        }

        return false;
    }

    // 根据等于过滤
    private boolean passesFilterEqual(int number) {
        // When on and non-empty this is a whitelist: only numbers in the set pass.
        if (!filterEqualOpen) {
            return true;
        }
        if (filterEqualSet == null || filterEqualSet.size() <= 0) {
            return true;
        }

        return filterEqualSet.contains(number);
    }

    // 判断是否是幸运号
    private boolean isLuckyNumber(int n) {
        // Same gate pattern as isDanNumber, using the lucky set.
        if (luckyEqualOpen) {
            if (luckyNumbers != null && luckyNumbers.size() > 0) {
                if (luckyNumbers.contains(n)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 事件
    private void onSeedSourceChanged(Object data) {
        // Only seedSource changes. randomInRange reads it on every call, so the next draw uses the
        // new source.
        loadSeedSource();
    }

    private void onTimerChanged(Object data) {
        loadTimerSettings();
    }

    private void onExcludeChanged(Object data) {
        loadExcludeNumbers();
    }

    // 生成随机数
    public void generateRandom() throws GenerateException {
        // Clearing first means a thrown GenerateException leaves an empty result and no stale
        // numbers on screen.
        clearResult();

        // Inclusive size of the range. For example, 1 to 10 gives 10.
        int availableCount = rangeMax - rangeMin + 1; // 可取数总量

        // 限制个数
        if (amount > 9999) {
            // Caps one run at 9999 numbers before the list is allocated with that capacity.
            throw new GenerateException("一次生成随机数的数量不能超过9999个，请在设置中修改！");
        }

        generatedNumbers = new ArrayList<>(amount);

        // 不重复检查
        if (repeatMode == 0 && amount > availableCount) {
            // Compares the full amount, dan numbers included, with the range size; a no-repeat
            // request for 11 numbers from 1 to 10 stops here.
            throw new GenerateException("不允许重复时，一次生成随机数的数量不能超出实际总量，请在设置中修改！");
        }

        // 重复多次模式校验
        if (repeatMode == 2) {
            // The cap must be between 1 and 9999 in repeat-limited mode.
            if (maxRepeatCount < 1) {
                throw new GenerateException("每个数字最多出现次数不能小于1次");
            }
            if (maxRepeatCount > 9999) {
                throw new GenerateException("每个数字最多出现次数不能大于9999次");
            }
        }

        // 不重复
        if (repeatMode == 0) {

            // 用于记录已经生成过的数字，避免不重复
            Set<Integer> randomNumberGeneratedSet = new HashSet<>();

            // countToGenerate() is evaluated on each pass. It subtracts dan numbers and throws if
            // they exceed amount.
            while (generatedNumbers.size() < countToGenerate()) {
                // 如果已生成的独立数字已达到可取数总数，抛出异常
                if (randomNumberGeneratedSet.size() >= availableCount) {
                    // The set records every distinct value drawn, including rejected ones. Once it
                    // covers the whole range no new value can appear, so the loop throws instead
                    // of spinning. For range 1 to 5, amount 3 and exclude-equal {1, 2, 3}, only 4
                    // and 5 are accepted and the set fills to 5.
                    randomNumberGeneratedSet.clear();
                    throw new GenerateException("有以下两种可能：\n1.排除数字数量超出实际总数量\n2.筛选数字数量低于实际总数量");
                }
                int number = randomInRange(rangeMin, rangeMax);
                // 不允许重复检查
                if (!randomNumberGeneratedSet.add(number)) {
                    // A value already drawn, accepted or not, is skipped, which keeps accepted
                    // values unique.
                    continue;
                }
                // 只有排除筛选过了，才添加到生成列表，否则继续循环
                if (isExcluded(number)) {
                    // Exclusion, then keep-contain, then keep-equal; a number is added only when
                    // all three allow it.
                    continue;
                }
                if (!passesFilterContain(number)) {
                    continue;
                }
                if (!passesFilterEqual(number)) {
                    continue;
                }
                generatedNumbers.add(number);
            }
            randomNumberGeneratedSet.clear();
        } else if (repeatMode == 1) {
            // 重复
            Set<Integer> randomNumberGeneratedSet = new HashSet<>();
            // Repeats are allowed, so accepted values may be drawn again. The set only tracks
            // which distinct values have appeared, to spot a range where nothing can pass.
            while (generatedNumbers.size() < countToGenerate()) {
                // 避免因排除数字过多或筛选过少，导致程序一直循环
                if (randomNumberGeneratedSet.size() >= availableCount && generatedNumbers.size() <= 0) {
                    // Throws only when every value in the range has been drawn and none was
                    // accepted. Once any value passes, the loop can finish by repeating it.
                    randomNumberGeneratedSet.clear();
                    throw new GenerateException("有以下两种可能：\n1.排除数字数量超出实际总数量\n2.筛选数字数量低于实际总数量");
                }
                int number = randomInRange(rangeMin, rangeMax);
                // 不排除重复
                randomNumberGeneratedSet.add(number);
                // 只有排除筛选过了，才添加到生成列表，否则继续循环
                if (isExcluded(number)) {
                    continue;
                }
                if (!passesFilterContain(number)) {
                    continue;
                }
                if (!passesFilterEqual(number)) {
                    continue;
                }
                generatedNumbers.add(number);
            }
            randomNumberGeneratedSet.clear();
        } else if (repeatMode == 2) {
            // 每个数字最多可重复出现 maxRepeatCount 次
            Map<Integer, Integer> numberCount = new HashMap<>();
            // numberCount counts draws per value, including draws later rejected by the filters.
            while (generatedNumbers.size() < countToGenerate()) {
                // 如果所有可用数字都已达到最大重复次数，退出
                if (numberCount.size() >= availableCount) {
                    // When every value in the range has been drawn, the code checks whether all
                    // have reached the cap; if so, no further draw can succeed.
                    boolean allMax = true;
                    for (int c : numberCount.values()) {
                        if (c < maxRepeatCount) {
                            allMax = false;
                            break;
                        }
                    }
                    if (allMax) {
                        numberCount.clear();
                        throw new GenerateException("生成失败：满足条件的数字已全部达到最大出现次数");
                    }
                }

                int number = randomInRange(rangeMin, rangeMax);
                // A value drawn for the first time has no entry and reads as null.
                Integer count = numberCount.get(number);

                // 如果该数字达到最大重复次数，跳过
                if (count != null && count >= maxRepeatCount) {
                    // Values at the cap are drawn again without counting.
                    continue;
                }

                // 更新计数
                numberCount.put(number, (count == null ? 1 : count + 1));

                // 排除、筛选
                if (isExcluded(number)) {
                    // The count was raised before filtering, so rejected values also reach the
                    // cap, which lets the all-at-cap check end the loop. For example, with cap 2,
                    // range 1 to 3 and 3 excluded, 3 is counted twice and then always skipped.
                    continue;
                }
                if (!passesFilterContain(number)) {
                    continue;
                }
                if (!passesFilterEqual(number)) {
                    continue;
                }

                generatedNumbers.add(number);
            }
            numberCount.clear();
        }

        // Dan numbers are appended after drawing, so the total equals amount. With amount 5 and
        // dan {7, 9}, three are drawn and two appended.
        if (danOpen) {
            if (danNumbers != null && danNumbers.size() > 0) {
                generatedNumbers.addAll(danNumbers);
            }
        }
        // Shuffling stops the appended dan numbers from always sitting at the end when sortMode is
        // 0; sorting afterwards overrides the shuffle.
        Collections.shuffle(generatedNumbers);
        if (sortMode == 1) {
            // 升序
            Collections.sort(generatedNumbers);
        } else if (sortMode == 2) {
            // 降序
            Collections.sort(generatedNumbers, Collections.reverseOrder());
        }
        // The sound plays before the text is set, and speech starts after it.
        resultText = buildResultText(generatedNumbers);
        if (soundEnabled) {
            SoundPlayer.getInstance().play(soundIndex);
        }
        resultView.setText(resultText);
        if (speechEnabled) {
            if (generatedNumbers != null && generatedNumbers.size() > 0) {
                speechHelper.speakNumbers(generatedNumbers);
            }
        }
        // Values are copied into finals so the background task stores this run even if settings
        // change before it runs.
        Date now = new Date();
        generatedTime = DateUtils.format(now);
        final int min = rangeMin;
        final int max = rangeMax;
        final int count = amount;
        final int sorted = sortMode;
        final int repeat = repeatMode;
        final String numbersText = resultText.toString();
        final String excludeEqualNums = excludeEqualText;
        final String excludeContainNums = excludeContainText;
        final String time = generatedTime;
        // Insertion runs on the ThreadUtils executor off the main thread. Any exception is only
        // logged, so a failed write does not affect the screen.
        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Record record = new Record();
                    record.setMin(min);
                    record.setMax(max);
                    record.setAmount(count);
                    record.setIsSorted(sorted);
                    record.setIsRepeat(repeat);
                    record.setGeneratedNumbers(numbersText);
                    record.setExcludedNumbersEqual(excludeEqualNums);
                    record.setExcludedNumbersContain(excludeContainNums);
                    // Range records store source mode 0 and no custom list.
                    record.setSourceMode(0); // 随机数范围
                    record.setCustomSourceNumbers(null);
                    record.setDate(time);
                    record.setCreateTime(now);
                    DatabaseHelper.getInstance().insertRecord(record);
                    LogUtils.info("ThreadUtil", "记录插入成功");
                } catch (Exception e) {
                    LogUtils.error("ThreadUtil", "插入记录失败: " + e.getMessage(), e);
                }
            }
        });
    }

    /**
     * 从自定义数据生成随机数
     */
    public void generateFromCustom() throws GenerateException {
        // Same pipeline as generateRandom, but draws list positions uniformly, so values listed
        // more than once are more likely. In [3, 3, 5], 3 comes up with probability 2/3.
        clearResult();

        // 限制个数
        if (amount > 9999) {
            throw new GenerateException("一次生成随机数的数量不能超过9999个，请在设置中修改！");
        }

        generatedNumbers = new ArrayList<>(amount);

        // 验证自定义数据源
        if (customSourceNumbers == null || customSourceNumbers.size() <= 0 || customSourceCount <= 0) {
            // An empty list, or one with no distinct values, cannot be drawn from.
            throw new GenerateException("【自定义数据】内容为空，请在设置中修改！");
        }

        // 不重复检查
        if (repeatMode == 0) {
            // Unique mode is limited by the distinct count, not the list length: [3, 3, 5] allows
            // at most 2 numbers.
            if (amount > customSourceCount) {
                throw new GenerateException("不允许重复时，一次生成随机数的数量不能超出【自定义数据】(去重之后)的实际总量，请在设置中修改！");
            }
        }

        // 重复多次模式校验
        if (repeatMode == 2) {
            if (maxRepeatCount < 1) {
                throw new GenerateException("每个数字最多出现次数不能小于1次");
            }
            if (maxRepeatCount > 9999) {
                throw new GenerateException("每个数字最多出现次数不能大于9999次");
            }
        }

        // List length, used as the upper index bound in randomInRange.
        final int size = customSourceNumbers.size();

        // 不重复模式
        if (repeatMode == 0) {
            // Tracks distinct values drawn so far, accepted or rejected.
            Set<Integer> randomNumberGeneratedSet = new HashSet<>();
            while (generatedNumbers.size() < countToGenerate()) {
                // 如果已生成的独立数字已达到可取数总数，抛出异常
                if (randomNumberGeneratedSet.size() >= customSourceCount) {
                    // All distinct values have been drawn, so the list cannot supply more unique
                    // accepted numbers.
                    randomNumberGeneratedSet.clear();
                    throw new GenerateException("不允许重复时，一次生成随机数的数量不能超出【自定义数据】(去重之后)的实际总量，请在设置中修改！");
                }
                // randomInRange(0, size - 1) returns an index from 0 to size - 1 inclusive.
                int index = randomInRange(0, size - 1);
                int number = customSourceNumbers.get(index);
                // 不允许重复检查
                if (!randomNumberGeneratedSet.add(number)) {
                    continue;
                }
                // 只有排除筛选过了，才添加到生成列表，否则继续循环
                if (isExcluded(number)) {
                    continue;
                }
                if (!passesFilterContain(number)) {
                    continue;
                }
                if (!passesFilterEqual(number)) {
                    continue;
                }
                generatedNumbers.add(number);
            }
            randomNumberGeneratedSet.clear();
        }
        // 允许重复
        else if (repeatMode == 1) {
            Set<Integer> randomNumberGeneratedSet = new HashSet<>();
            // Repeats allowed; the set only detects a list where every value is filtered out.
            while (generatedNumbers.size() < countToGenerate()) {
                // 避免因排除数字过多或筛选过少，导致程序一直循环
                if (randomNumberGeneratedSet.size() >= customSourceCount && generatedNumbers.size() <= 0) {
                    // Throws only if every distinct value has been seen and nothing was accepted.
                    randomNumberGeneratedSet.clear();
                    throw new GenerateException("有以下两种可能：\n1.排除数字数量超出实际总数量\n2.筛选数字数量低于实际总数量");
                }
                int index = randomInRange(0, size - 1);
                int number = customSourceNumbers.get(index);
                // 不排除重复
                randomNumberGeneratedSet.add(number);
                // 只有排除筛选过了，才添加到生成列表，否则继续循环
                if (isExcluded(number)) {
                    continue;
                }

                if (!passesFilterContain(number)) {
                    continue;
                }

                if (!passesFilterEqual(number)) {
                    continue;
                }

                generatedNumbers.add(number);
            }
            randomNumberGeneratedSet.clear();
        }
        // 每个数字能重复出现何多次
        else if (repeatMode == 2) {
            // 每个数字最多可重复出现 maxRepeatCount 次
            Map<Integer, Integer> numberCount = new HashMap<>();
            // Per-value draw counts; as in range mode they rise before filtering, so filtered
            // values reach the cap too.
            while (generatedNumbers.size() < countToGenerate()) {
                // 如果所有可用数字都已达到最大重复次数，退出
                if (numberCount.size() >= customSourceCount) {
                    // Runs once every distinct value has been drawn at least once, and throws when
                    // all of them are at the cap.
                    boolean allMax = true;
                    for (int c : numberCount.values()) {
                        if (c < maxRepeatCount) {
                            allMax = false;
                            break;
                        }
                    }
                    if (allMax) {
                        numberCount.clear();
                        throw new GenerateException("生成失败：满足条件的数字已全部达到最大出现次数");
                    }
                }

                // Draws a position, not a value, so duplicates in the list raise that value's
                // chance.
                int index = randomInRange(0, size - 1);
                int number = customSourceNumbers.get(index);
                Integer count = numberCount.get(number);

                // 如果该数字达到最大重复次数，跳过
                if (count != null && count >= maxRepeatCount) {
                    continue;
                }

                // 更新计数
                numberCount.put(number, (count == null ? 1 : count + 1));

                if (isExcluded(number)) {
                    continue;
                }
                if (!passesFilterContain(number)) {
                    continue;
                }
                if (!passesFilterEqual(number)) {
                    continue;
                }

                generatedNumbers.add(number);
            }
            numberCount.clear();
        }
        // Dan numbers are appended here as in range mode, then shuffled and sorted.
        if (danOpen) {
            if (danNumbers != null && danNumbers.size() > 0) {
                generatedNumbers.addAll(danNumbers);
            }
        }
        Collections.shuffle(generatedNumbers);
        if (sortMode == 1) {
            // 升序
            Collections.sort(generatedNumbers);
        } else if (sortMode == 2) {
            // 降序
            Collections.sort(generatedNumbers, Collections.reverseOrder());
        }
        // Rendering, sound and speech follow the same order as generateRandom.
        resultText = buildResultText(generatedNumbers);
        if (soundEnabled) {
            SoundPlayer.getInstance().play(soundIndex);
        }
        resultView.setText(resultText);
        if (speechEnabled) {
            if (generatedNumbers != null && generatedNumbers.size() > 0) {
                speechHelper.speakNumbers(generatedNumbers);
            }
        }
        // Finals capture this run for the background insert.
        Date now = new Date();
        generatedTime = DateUtils.format(now);
        final int count = amount;
        final int sorted = sortMode;
        final int repeat = repeatMode;
        final String numbersText = resultText.toString();
        final String time = generatedTime;
        final String customText = customSourceText;
        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Record record = new Record();
                    // Custom-source records store 0 for min and max and null exclusions, with
                    // source mode 1 and the joined custom list text.
                    record.setMin(0);
                    record.setMax(0);
                    record.setAmount(count);
                    record.setIsSorted(sorted);
                    record.setIsRepeat(repeat);
                    record.setGeneratedNumbers(numbersText);
                    record.setExcludedNumbersEqual(null);
                    record.setExcludedNumbersContain(null);
                    record.setDate(time);
                    record.setCreateTime(now);
                    record.setSourceMode(1); // 自定义数据
                    record.setCustomSourceNumbers(customText);
                    DatabaseHelper.getInstance().insertRecord(record);
                    LogUtils.info("ThreadUtil", "记录插入成功");
                } catch (Exception e) {
                    LogUtils.error("ThreadUtil", "插入记录失败: " + e.getMessage(), e);
                }
            }
        });
    }

    /**
     * 生成随机数
     */
    public void generate() {
        // Single entry point for the button, shake and timer. sourceMode 1 uses the custom list
        // and any other value uses the range. Every exception, not only GenerateException, becomes
        // a short toast with its message.
        try {
            switch (sourceMode) {
                case 0: // 随机数范围
                    generateRandom();
                    break;
                case 1: // 自定义数据
                    generateFromCustom();
                    break;
                default:
                    generateRandom();
                    break;
            }
        } catch (Exception e) {
            ToastUtils.showShort(e.getMessage());
        }
    }

    // 监听计时
    @SuppressLint("SetTextI18n")
    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 3700 ms left with a 5 s interval reads "3/5 秒".
        if (timerRunning && showCountdown) {
            timerButton.setText("定时器运行中 ··· " + millisUntilFinished / 1000 + "/" + timerInterval + " 秒");
        }
    }

    // 计算本次需要生成的随机数数量（扣除定胆数量）
    public int countToGenerate() throws GenerateException {
        // Number of values to draw before dan numbers are appended. With amount 5 and two dan
        // numbers it returns 3; with six dan numbers it throws; with amount 2 and two dan numbers
        // it returns 0, so the draw loop is skipped and only dan numbers appear.
        if (danOpen) {
            if (danNumbers == null) {
                return amount;
            } else {
                int count = amount - danNumbers.size();
                if (count < 0) {
                    throw new GenerateException("错误！定胆数量不能超过一次生成的数量！");
                }
                return count;
            }
        } else {
            return amount;
        }
    }

    @Override
    public void onShake() {
        // On shake, vibration comes before generation; a button click generates first.
        if (shockWhenShake) {
            vibrate();
        }
        generate();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onFinish() {
        // Generates only while timerRunning is set, so a timer stopped by stopTimer does not
        // produce a late result.
        if (timerRunning) {
            if (showCountdown) {
                timerButton.setText("定时器运行中 ··· 0/" + timerInterval + " 秒");
            }
            generate();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 666 reloads every setting whatever the request code, which covers
        // SetUpActivity's request 200. Request 777 returns from the install-permission screen and
        // starts the download only if permission is now granted.
        if (resultCode == 666) {
            loadSettings();
        } else if (requestCode == 777) {
            // Without the permission the user declined and stays here; 立即更新 asks again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getPackageManager().canRequestPackageInstalls()) {
                // 已经允许或不需要授权：直接启动下载服务
                Intent downloadIntent = new Intent(MainActivity.this, DownloadService.class);
                // Uses the URL saved before the permission screen was opened.
                downloadIntent.putExtra("apkUrl", pendingApkUrl);
                startService(downloadIntent);
            }
        }
    }

    /**
     * Set by the first back press and cleared 2000 ms later.
     */
    private boolean backPressed = false;

    @Override
    public void onBackPressed() {
        // A second press within 2 seconds leaves through the default back handling and then
        // finishAllActivities(). The first press only shows a toast and arms the flag.
        if (backPressed) {
            super.onBackPressed();
            finishAllActivities();
        } else {
            backPressed = true;
            ToastUtils.showShort("再按一次退出程序");
            // A Handler created on the main thread runs the reset on the main thread after the
            // 2000 ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 2000L);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The generate button reaches here only while click generation is
        // enabled, since applyClickSettings may remove its listener.
        int id = view.getId();
        if (id == R.id.generate_button) {
            generate();
            if (shockWhenClick) {
                vibrate();
            }
        } else if (id == R.id.clear_button) {
            clearResult();
        } else if (id == R.id.settings_button) {
            showSettingsDialog();
        } else if (id == R.id.menu_button) {
            showMenu();
        } else if (id == R.id.copy_button) {
            copyResult();
        } else if (id == R.id.t_timer_button) {
            toggleTimer();
        }
    }

    /**
     * Sound index handed to SoundPlayer.play after each generation.
     */
    private int soundIndex = 0;
    /**
     * Gate flag read by onTick and onFinish; set in startTimer, cleared in stopTimer.
     */
    private boolean timerRunning = false;
    /**
     * Timer interval in seconds; toggleTimer accepts 1 to 600.
     */
    private int timerInterval = 5;
    /**
     * When false, onTouchEvent skips pinch scaling entirely.
     */
    private boolean zoomTextSize = true;
    private LinearLayout backgroundLayout;
    private TextView resultView;
    private Button generateButton;
    private Button timerButton;
    /**
     * Filled lazily by vibrate().
     */
    private Vibrator vibrator;
    // 定时器
    private CountdownTimer countDownTimer;

    /**
     * 0 means no repeats, 1 repeats allowed, 2 each value at most maxRepeatCount times. share()
     * labels any other value unknown, and the generators draw nothing for it.
     */
    int repeatMode = 0;
    // 每个数字最多出现次数
    int maxRepeatCount = 1;
    // 最小范围
    private int rangeMin;
    // 最大范围
    private int rangeMax;
    // 数量
    private int amount;
    // 排序方式 0 = 不排序，1 = 升序，2 = 降序
    private int sortMode;
    // 数字之间的分隔符
    private String separator = ", ";
    // 数字位数，不足时补零
    private int digitLength;
    // 震动效果
    private VibrationEffect vibrationEffect;
    // 记录两根手指间的距离
    private double pinchDistance;

    // 随机数种子来源
    private int seedSource = 0;

    // 是否开启幸运号
    private boolean luckyEqualOpen = false;
    // 幸运号
    private Set<Integer> luckyNumbers = null;
    // 幸运号文字
    private String luckyNumbersText = "";
    // 幸运号颜色
    private int luckyColor = -3132877;
    // 是否开启排除数字（包含）
    private boolean excludeContainOpen = false;
    // 排除数字（包含）
    private String excludeContainText = "";
    // 排除数字（包含）
    private List<String> excludeContainList = null;
    // 是否开启排除数字（等于）
    private boolean excludeEqualOpen = false;
    // 第一个号码排除数字
    private Set<Integer> excludeEqualSet = null;
    // 第一个号码排除数字
    private String excludeEqualText = "";

    // 是否开启保留数字（包含）
    private boolean filterContainOpen = false;
    // 保留数字（包含）
    private String filterContainText = "";
    // 保留数字（包含）
    private List<String> filterContainList = null;

    // 是否开启保留数字（等于）
    private boolean filterEqualOpen = false;
    // 保留数字（等于）
    private Set<Integer> filterEqualSet = null;
    // 保留数字（等于）
    private String filterEqualText = "";

    // 结果显示文本
    private SpannableStringBuilder resultText = new SpannableStringBuilder();
    // 本次随机数生成时间
    private String generatedTime = "";
    // 本次生成的随机数列表
    private ArrayList<Integer> generatedNumbers = new ArrayList<Integer>();

    /**
     * True only when the timer option and the countdown display option are both on.
     */
    private boolean showCountdown = false;

    // 播报引擎
    private final TtsManager speechHelper = new TtsManager();

    /**
     * Created at the end of onCreate. onPause stops it and onResume starts it only when
     * shakeEnabled is set.
     */
    private ShakeDetector shakeHelper;
    private boolean shakeEnabled;
    private boolean shockWhenShake;
    private boolean shockWhenClick;
    private boolean speechEnabled;
    private boolean soundEnabled;

    // 自定义数据源
    private List<Integer> customSourceNumbers;
    /**
     * Comma-joined custom list with duplicates, for sharing and history.
     */
    private String customSourceText;
    /**
     * Distinct size of customSourceNumbers, computed in loadSettings.
     */
    int customSourceCount = 0;

    // 数据来源模式
    private int sourceMode;

    // 定胆
    private boolean danOpen = false;
    /**
     * Null when no dan numbers are stored; rebuilt by loadDanNumbers.
     */
    private Set<Integer> danNumbers = null;
    /**
     * Joined display text of the stored dan list.
     */
    private String danText = "";

    // 升级
    private MessageDialog updateDialog;
    // 保存待安装的 APK 下载地址
    private String pendingApkUrl;

    /**
     * Finds the views, wires the listeners and then loads settings, because loadSettings writes to
     * these views. It then checks for updates and creates the shake detector, which onResume
     * starts if shaking is enabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        registerEvents();

        // When the payment flag is set it is cleared before the payment is recorded, so a second
        // onCreate does not record it again.
        if (PaymentKeyUtil.isPaid()) {
            PaymentKeyUtil.clearPaid();
            new PaymentManager(this).recordPayment();
        }

        speechHelper.setOnTTSInitListener(new TtsManager.TtsCallback() {
            @Override
            public void onInitSuccess() {
                // Applies the stored rate and pitch once the speech engine reports that it is
                // ready.
                loadSpeechSettings();
            }

            @Override
            public void onInitFailed() {
            }
        });

        speechHelper.init(this);
        SoundPlayer.getInstance().init(this);
        backgroundLayout = findViewById(R.id.rl_background);
        resultView = findViewById(R.id.tv_result);
        generateButton = findViewById(R.id.generate_button);
        Button copyButton = findViewById(R.id.copy_button);
        copyButton.setOnClickListener(this);
        Button clearButton = findViewById(R.id.clear_button);
        clearButton.setOnClickListener(this);
        Button menuButton = findViewById(R.id.menu_button);
        menuButton.setOnClickListener(this);
        timerButton = findViewById(R.id.t_timer_button);
        timerButton.setOnClickListener(this);
        // 设置
        ImageView settingsButton = findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(this);
        loadSettings();
        checkUpdate();
        shakeHelper = new ShakeDetector(this);
    }

    @Override
    protected void onDestroy() {
        // Releases speech and sound and stops the timer before closing the shared database helper.
        // Pending subscriptions are disposed after super.onDestroy().
        speechHelper.shutdown();
        SoundPlayer.getInstance().release();
        stopTimer();
        // 资源释放
        DatabaseHelper.getInstance().close();

        super.onDestroy();

        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    @Override
    protected void onPause() {
        // Stops shake detection while the screen is not in the foreground.
        shakeHelper.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shakeEnabled) {
            shakeHelper.start();
        } else {
            shakeHelper.stop();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pinch zoom runs only when enabled and with at least two pointers; other touches go to
        // the default handling.
        if (!zoomTextSize) {
            return super.onTouchEvent(event);
        }
        if (event.getPointerCount() < 2) {
            return super.onTouchEvent(event);
        }
        final int action = event.getAction();
        // Masking removes the pointer index bits, so a second finger going down matches
        // ACTION_POINTER_DOWN.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // 当有非主要的手指按下的时候
                double distanceX = Math.abs(event.getX(0) - event.getX(1));
                double distanceY = Math.abs(event.getY(0) - event.getY(1));
                // Stores the starting distance between the first two pointers; each later move is
                // measured against the previous one.
                pinchDistance = Math.sqrt(distanceX * distanceX + distanceY * distanceY);

                break;
            case MotionEvent.ACTION_MOVE:
                // 移动的时候，两根手指
                distanceX = Math.abs(event.getX(0) - event.getX(1));
                distanceY = Math.abs(event.getY(0) - event.getY(1));
                final double newPinchDistance = Math.sqrt(distanceX * distanceX + distanceY * distanceY);
                // getTextSize() returns pixels, so the new size is divided by scaledDensity to
                // give sp.
                final float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
                float newTextSize;
                int roundedTextSize;
                // Every pixel of finger travel changes the size by 0.1 px. For example, at
                // scaledDensity 3 and 120 px (40 sp), a 50 px spread gives 125 px, which is 41.67
                // sp, stored as 42.
                if (newPinchDistance > pinchDistance) {
                    // 放大
                    newTextSize = resultView.getTextSize()
                            + (float) ((newPinchDistance - pinchDistance) * 0.1);
                    newTextSize = newTextSize / scaledDensity;
                    roundedTextSize = (int) (newTextSize + 0.5f);
                    // Growing is allowed only between 12 sp and Constants.MAX_TEXT_SIZE; outside
                    // that range the size stays and nothing is saved.
                    if (roundedTextSize >= 12 && roundedTextSize <= Constants.MAX_TEXT_SIZE) {
                        resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, newTextSize);
                        SharedPrefs.putValue("max_text_size", roundedTextSize);
                    }
                } else {
                    // 缩小
                    newTextSize = resultView.getTextSize()
                            - (float) ((pinchDistance - newPinchDistance) * 0.1);
                    newTextSize = newTextSize / scaledDensity;
                    roundedTextSize = (int) (newTextSize + 0.5f);
                    // Shrinking only checks the 12 sp floor; the rounded value is saved for
                    // applyTextSize.
                    if (roundedTextSize >= 12) {
                        resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, newTextSize);
                        SharedPrefs.putValue("max_text_size", roundedTextSize);
                    }
                }
                // The baseline moves with each event, so the zoom steps by the change since the
                // last move, not since the start.
                pinchDistance = newPinchDistance;
                break;
            default:
                break;
        }
        // The event is always passed on to the default handler after pinch handling.
        return super.onTouchEvent(event);
    }

}
