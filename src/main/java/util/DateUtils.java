package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtils {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Locale.CHINA keeps the digits and pattern fixed whatever the device locale is. The time zone
     * is the default one.
     */
    public static String format(Date date) {
        // SimpleDateFormat 不是线程安全的，每次新建
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(date);
    }
}
