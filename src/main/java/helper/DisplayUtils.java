package helper;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtils {

    /**
     * px 转 sp（四舍五入），按当前字体缩放计算
     */
    public static int pxToSp(Context context, float pxValue) {
        // Divides by scaledDensity and rounds by adding 0.5 before truncating. Example: 47 px at
        // 3.0 gives 15.67 + 0.5, which becomes 16.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }
}
