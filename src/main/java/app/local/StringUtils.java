/*
 * String helpers for blank and empty tests and for joining iterables into one string.
 */
package app.local;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class StringUtils {

    public static boolean isBlank(CharSequence cs) {
        int strLen;
        // Returns true for null, empty or all-whitespace text. For example, " \t" is blank but " a
        // " is not.
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }



    public static boolean isEmpty(String str){
        // Tests only for null or zero length, so whitespace-only text is not empty here even
        // though isBlank calls it blank.
        return TextUtils.isEmpty(str);
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    public static boolean isNotEmpty(String str){
        return !TextUtils.isEmpty(str);
    }

    public static String join(Iterable<?> iterable, String separator) {
        if (iterable == null) {
            return null;
        }
        return join(iterable.iterator(), separator);
    }

    public static String join(Iterator<?> iterator, String separator) {
        // A null iterator returns null, and an exhausted one returns "".
        if (iterator == null) {
            return null;
        }
        if (!iterator.hasNext()) {
            return "";
        }
        Object first = iterator.next();
        // A single element comes back as its own text, with null turned into "".
        if (!iterator.hasNext()) {
            return nullToEmpty(first);
        }
        StringBuilder buf = new StringBuilder(256);
        if (first != null) {
            buf.append(first);
        }
        // Null elements add nothing, but their separators are still added, so 1, null, 3 joined
        // with ", " gives "1, , 3". A null separator simply concatenates the elements.
        while (iterator.hasNext()) {
            if (separator != null) {
                buf.append(separator);
            }
            Object obj = iterator.next();
            if (obj != null) {
                buf.append(obj);
            }
        }
        return buf.toString();
    }

    public static String nullToEmpty(Object obj) {
        return (obj == null) ? "" : obj.toString();
    }

    public static String trimOrNull(String str) {
        return (str == null) ? null : str.trim();
    }

    public static String joinIntegers(List<Integer> numbers) {
        // For example, 3 and 7 give "3, 7"; null or an empty list gives "".
        return (numbers == null || numbers.size() <= 0) ? "" : join(numbers, ", ");
    }
}
