package com.alipay.chainstack.commons.utils;

import java.security.SecureRandom;

/**
 * Random value helpers shared by the chainstack modules.
 */
public final class RandomUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private RandomUtil() {
    }

    /**
     * @param length number of hex characters
     * @return a random lower case hex string of the given length
     */
    public static String getRandomHexString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(HEX[RANDOM.nextInt(16)]);
        }
        return sb.toString();
    }
}
