/*
 * Compares two Comparables with the left one's own compareTo, and wraps that comparison as a raw
 * Comparator for code that has no generic types.
 */
package app.sort;

import java.util.Comparator;

/**
 * Natural order of two Comparables, and a Comparator that applies it.
 */
final class ComparableSupport {

    private ComparableSupport() {
    }

    @SuppressWarnings("unchecked")
    static int compare(Comparable leftObj, Comparable rightObj) {
        // A ClassCastException is possible if the two objects are of types that cannot be
        // compared.
        return leftObj.compareTo(rightObj);
    }

    static Comparator comparator() {
        return (Comparator<Comparable>) ComparableSupport::compare;
    }
}
