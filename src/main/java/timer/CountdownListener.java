package timer;

/**
 * 倒计时回调（主线程）
 */
public interface CountdownListener {

    // 每秒一次，参数是剩余毫秒数
    void onTick(long millisUntilFinished);

    // 到零时一次，之后重新开始下一轮
    void onFinish();
}
