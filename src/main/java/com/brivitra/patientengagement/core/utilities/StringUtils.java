/*
 * Null-safe string checks and comparisons.
 */
package com.brivitra.patientengagement.core.utilities;

public class StringUtils {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Only "" counts: unlike isNullOrEmpty, null is not empty.
     */
    public static boolean isEmpty(String s) {
        return s != null && s.isEmpty();
    }

    public static boolean isNullOrWhiteSpace(String s) {
        // trim drops spaces, tabs and other characters up to U+0020, so "  " and "\t" count as
        // blank.
        return s == null || s.trim().isEmpty();
    }

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Two nulls are equal; a null and any string, even "", are not.
     */
    public static boolean equalsNullSafe(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Same result as equalsNullSafe, case-sensitive.
     */
    public static boolean areEqual(String a, String b) {
        return equalsNullSafe(a, b);
    }
}
