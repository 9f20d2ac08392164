/*
 * Turns a Record into multi-line text, one "label: value" line per field, and shares text as an
 * ACTION_SEND plain-text intent through a system chooser. The layout depends on sourceMode. With 1
 * the text lists the custom numbers. Any other value prints the min-max range and the two
 * exclusion lists. String fields pass through trim, so null becomes empty.
 */
package helper;

import android.app.Activity;
import android.content.Intent;

import com.bravetix.R;
import com.bravetix.entity.Record;

/**
 * 历史记录的文本与分享。
 */
public class RecordShareHelper {

    /**
     * 记录转为可读文本，字段与主界面的分享一致，有备注时附在最后
     */
    public static String buildShareText(Record record) {
        StringBuilder builder = new StringBuilder();
        builder.append("时间: ").append(trim(record.getDate())).append("\n");

        // Example: sourceMode 0 with min 1 and max 100 prints "范围: 1 - 100".
        if (record.getSourceMode() == 1) { // 自定义数据
            builder.append("数据来源: 自定义数据").append("\n");
            builder.append("自定义数据: ").append(trim(record.getCustomSourceNumbers())).append("\n");
        } else { // 随机数范围
            builder.append("数据来源: 随机数范围").append("\n");
            builder.append("范围: ").append(record.getMin()).append(" - ").append(record.getMax()).append("\n");
        }

        builder.append("个数: ").append(record.getAmount()).append("\n");

        // 记录里只有重复模式，没有最多出现次数
        String repeat;
        // Any value other than 0, 1 or 2 prints "未知" instead of failing.
        if (record.getIsRepeat() == 0) {
            repeat = "不允许重复";
        } else if (record.getIsRepeat() == 1) {
            repeat = "允许重复";
        } else if (record.getIsRepeat() == 2) {
            repeat = "限制重复次数";
        } else {
            repeat = "未知";
        }
        builder.append("是否允许重复: ").append(repeat).append("\n");

        String sort;
        // Any value other than 0 or 1 prints descending. Unlike the repeat field, this one has no
        // unknown fallback.
        if (record.getIsSorted() == 0) {
            sort = "不排序";
        } else if (record.getIsSorted() == 1) {
            sort = "升序";
        } else {
            sort = "降序";
        }
        builder.append("是否排序: ").append(sort).append("\n");

        // The exclusion lines appear only in range mode, the same condition that printed the range
        // above.
        if (record.getSourceMode() != 1) {
            builder.append("排除的数字: ①等于 ").append(trim(record.getExcludedNumbersEqual())).append("\n");
            builder.append("排除的数字: ②包含 ").append(trim(record.getExcludedNumbersContain())).append("\n");
        }

        // The numbers start on their own line. The text has no trailing newline unless a remark
        // follows.
        builder.append("生成的随机数: ").append("\n").append(trim(record.getGeneratedNumbers()));

        String remark = trim(record.getRemark());
        // After trimming, a null remark or one that is only whitespace is left out.
        if (!remark.isEmpty()) {
            builder.append("\n").append("备注: ").append(remark);
        }
        return builder.toString();
    }

    /**
     * 以 ACTION_SEND 选择器分享文本
     */
    public static void share(Activity activity, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The quoted app name is used as both the subject extra and the chooser title.
        String sub = "\"" + activity.getString(R.string.app_name) + "\"分享";
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(shareIntent, sub));
    }

    /**
     * Maps null to "", so the appends never print "null".
     */
    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }
}
