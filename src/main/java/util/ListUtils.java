/*
 * Helpers for lists: order-keeping de-duplication, and parsing a typed list of integers that shows
 * a toast on bad input.
 */
package util;

import app.local.StringUtils;
import app.local.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 列表工具
 */
public class ListUtils {

    /**
     * 去重，保留每个元素第一次出现的顺序，例如 [3, 1, 3, 2] -> [3, 1, 2]
     */
    public static <T> List<T> distinct(List<T> list) {
        if (list == null) {
            return new ArrayList<>();
        }
        // Null input gives an empty list. The result is always a new list. Equality follows the
        // elements' equals and hashCode.
        return new ArrayList<>(new LinkedHashSet<>(list));
    }

    /**
     * 解析输入的数字（分隔符：中文逗号、顿号、英文逗号、星号、空格），每个须在 -999999999~999999999 之间；
     * 出错时提示对应的文字并返回 null
     */
    public static List<Integer> parseNumbers(String text, String rangeMessage, String errorMessage) {
        String numbers = StringUtils.trimOrNull(text);
        List<Integer> list = new ArrayList<>();
        if (StringUtils.isNotBlank(numbers)) {
            // Example: "1，2、 3*4" splits into "1", "2", "3" and "4". A leading separator yields an
            // empty first token, which the blank check skips.
            for (String numItem : numbers.split("[、，,*\\s]+")) {
                String numStr = StringUtils.trimOrNull(numItem);
                if (StringUtils.isNotBlank(numStr)) {
                    try {
                        // Values outside the int range throw, so they get errorMessage, not
                        // rangeMessage. A leading "+" such as "+5" parses.
                        int inputNum = Integer.valueOf(numStr);
                        // Example: 1000000000 fits in an int but fails this bound, so it gets the
                        // range toast.
                        if (inputNum < -999999999 || inputNum > 999999999) {
                            ToastUtils.showShort(rangeMessage);
                            return null;
                        }
                        list.add(inputNum);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        ToastUtils.showShort(errorMessage);
                        return null;
                    }
                }
            }
        }
        // Blank or null text returns an empty list, so null always means an error that has already
        // been shown.
        return list;
    }
}
