package com.alipay.chainstack.commons.utils;

/**
 * Byte array helpers shared by the chainstack modules.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * @param bytes bytes to check
     * @return true when the array is null or empty
     */
    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }
}
