package com.alipay.chainstack.commons.utils;

/**
 * String helpers shared by the chainstack modules.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @param str string to check
     * @return true when the string is null or has no characters
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
