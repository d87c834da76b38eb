package com.alipay.chainstack.cdl.commons.utils;

import java.math.BigInteger;

/**
 * version string helpers.
 *
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * compare dotted versions part by part, numerically where both parts are numbers (1.10.0 is after 1.2.0).
     *
     * @param v1 version
     * @param v2 version
     * @return negative, zero or positive as v1 is before, equal to or after v2
     */
    public static int compareVersions(String v1, String v2) {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            String p1 = i < parts1.length ? parts1[i] : "0";
            String p2 = i < parts2.length ? parts2[i] : "0";
            int result;
            if (p1.matches("\\d+") && p2.matches("\\d+")) {
                result = new BigInteger(p1).compareTo(new BigInteger(p2));
            } else {
                result = p1.compareTo(p2);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
