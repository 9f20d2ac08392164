package util;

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
        return new ArrayList<>(new LinkedHashSet<>(list));
    }
}
