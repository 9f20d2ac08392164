/*
 * Exposes natural ordering as static calls that forward both comparison and comparator creation to
 * ComparableSupport.
 */
package app.sort;

import java.util.Comparator;

public final class NaturalOrder extends OrderingBase {

    // Delegates to the shared natural-order helper
    public static int compare(Comparable leftObj, Comparable rightObj) {
        return ComparableSupport.compare(leftObj, rightObj);
    }

    /**
     * Returns a raw Comparator, so assigning it to a typed Comparator causes an unchecked warning.
     */
    public static Comparator comparator() {
        return ComparableSupport.comparator();
    }
}
