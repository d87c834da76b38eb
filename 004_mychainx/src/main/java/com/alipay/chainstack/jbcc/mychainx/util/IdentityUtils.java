/*
 * Turns an account or contract name into its 32-byte identity by hashing the name's UTF-8 bytes
 * with SHA-256.
 */
package com.alipay.chainstack.jbcc.mychainx.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 身份工具: 具名身份(账户名, 合约名)的id是名字的SHA-256
 */
public final class IdentityUtils {

    private IdentityUtils() {
    }

    /**
     * @param name 账户名或合约名
     * @return 名字UTF-8字节的SHA-256 (32字节), 名字为空时返回null
     */
    public static byte[] getIdentityByName(String name) {
        if (name == null) {
            return null;
        }
        try {
            // Only null returns null; an empty string is hashed like any other name.
            return MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
