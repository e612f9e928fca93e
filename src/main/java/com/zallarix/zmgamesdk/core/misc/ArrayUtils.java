package com.zallarix.zmgamesdk.core.misc;

/**
 * Small tests and parsers for numbers and their lists.
 */
public class ArrayUtils {

    public static boolean contains(int value, int... values) {
        if (values != null) {
            for (int v : values) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether value lies in [min, max]. */
    public static boolean inRange(int value, int min, int max) {
        return value >= min && value <= max;
    }

    public static int parseInt(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return def;
        }
    }

    public static long parseLong(String text, long def) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return def;
        }
    }

    /** "true" or "false" in any case; def for anything else. */
    public static boolean toBoolean(String text, boolean def) {
        if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
            return Boolean.parseBoolean(text);
        }
        return def;
    }
}
