/*
 * An InputFilter that accepts an edit only if the resulting text is empty, a lone "-" when min is
 * negative, or an integer in [min, max].
 */
package filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 整数输入范围过滤：拒绝会使输入超出 [min, max] 的字符；min &lt; 0 时允许单独输入 "-"
 */
public class RangeInputFilter implements InputFilter {

    private final int min;
    private final int max;

    public RangeInputFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text as it would read after the edit. Example: dest "12" plus a typed "3" at
        // the end gives "123", which falls outside 0..100, so the edit is dropped.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty() || (min < 0 && result.equals("-"))) {
            return null;
        }
        try {
            // Parsing as a long stops long digit strings from wrapping around into an accepted
            // int.
            long value = Long.parseLong(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a number: rejected below
        }
        // Returning the replaced part of dest keeps the old text, which cancels the edit.
        return dest.subSequence(dstart, dend);
    }
}
