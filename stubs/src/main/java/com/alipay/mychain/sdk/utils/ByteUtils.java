package com.alipay.mychain.sdk.utils;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.bouncycastle.util.encoders.Hex;

/**
 * Replacement of the Mychain SDK's ByteUtils, written for Chainstack from its callers.
 * Unsigned big-endian conversions in which an empty (or null) array is 0, and null-safe hex.
 */
public class ByteUtils {

    public static BigInteger byteArrayToBigInteger(byte[] bytes) {
        return bytes == null || bytes.length == 0 ? BigInteger.ZERO : new BigInteger(1, bytes);
    }

    public static long byteArrayToLong(byte[] bytes) {
        return byteArrayToBigInteger(bytes).longValue();
    }

    public static int byteArrayToInt(byte[] bytes) {
        return byteArrayToBigInteger(bytes).intValue();
    }

    public static short bytesToShort(byte[] bytes) {
        return byteArrayToBigInteger(bytes).shortValue();
    }

    public static byte[] longToBytes(long value) {
        return ByteBuffer.allocate(Long.BYTES).putLong(value).array();
    }

    public static String byteArrayToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * @return lower-case hex without 0x; "" for null
     */
    public static String toHexString(byte[] bytes) {
        return bytes == null ? "" : Hex.toHexString(bytes);
    }

    /**
     * @param hex hex text, with or without 0x
     * @return the bytes; an empty array for null or ""
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        if (hex.length() % 2 == 1) {
            hex = "0" + hex;
        }
        return Hex.decode(hex);
    }
}
