package com.alipay.chainstack.commons.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * argument assertions.
 *
 */
public final class AssertUtils {

    private AssertUtils() {
    }

    /**
     * @param value   value to check
     * @param message message of the exception
     * @throws IllegalArgumentException when the value is null or empty
     */
    public static void mustNotBeEmpty(String value, String message) {
        if (StringUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @param value   value to check
     * @param message message of the exception
     * @throws IllegalArgumentException when the value is null
     */
    public static void mustNotBeNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
