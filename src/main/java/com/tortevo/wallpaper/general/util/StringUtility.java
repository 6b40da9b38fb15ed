/*
 * Null-tolerant emptiness checks for strings, in which a null counts as empty.
 */
package com.tortevo.wallpaper.general.util;

public class StringUtility {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotNullAndNotEmpty(String value) {
        return !isNullOrEmpty(value);
    }
}
