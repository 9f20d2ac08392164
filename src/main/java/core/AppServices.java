/*
 * Eager singleton; init sets a global LiveEventBus option, so one call is enough.
 */
package core;

import com.jeremyliao.liveeventbus.LiveEventBus;

/**
 * 应用级服务的初始化：设置页发出的事件也要送达后台的主页面
 */
public class AppServices {

    private static final AppServices INSTANCE = new AppServices();

    public static AppServices getInstance() {
        return INSTANCE;
    }

    public void init() {
        LiveEventBus.config().lifecycleObserverAlwaysActive(true);
    }
}
