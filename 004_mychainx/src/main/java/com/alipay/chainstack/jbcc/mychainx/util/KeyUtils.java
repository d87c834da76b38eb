/*
 * Loads key material from files or classpath resources. A password-protected PKCS#8 private key is
 * wrapped in the key class that matches its type. A list of public keys is read as raw bytes for
 * sealing confidential transactions.
 */
package com.alipay.chainstack.jbcc.mychainx.util;

import com.alipay.chainstack.commons.utils.ResourceUtils;
import com.alipay.chainstack.jbcc.mychainx.domain.key.ECCK1Key;
import com.alipay.chainstack.jbcc.mychainx.domain.key.ECCR1Key;
import com.alipay.chainstack.jbcc.mychainx.domain.key.Key;
import com.alipay.chainstack.jbcc.mychainx.domain.key.RSAKey;
import com.alipay.chainstack.jbcc.mychainx.domain.key.SM2Key;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;

import java.util.ArrayList;
import java.util.List;

/**
 * 密钥文件工具
 */
public final class KeyUtils {

    private KeyUtils() {
    }

    /**
     * 加载口令保护的PKCS#8 PEM私钥, 按密钥类型得到 ECC-K1, ECC-R1, SM2 或 RSA 密钥
     *
     * @param path     私钥文件路径 (文件路径, 或 classpath: 前缀)
     * @param password 私钥口令
     * @return 密钥
     */
    public static Key loadKey(String path, String password) {
        // Reads the whole resource and lets the SDK's PKCS#8 operator decrypt it with the
        // password; the keypair type it reports picks the wrapper class below.
        Keypair keypair = new Pkcs8KeyOperator().load(ResourceUtils.readResourceBytes(path), password);
        switch (keypair.getType()) {
            case KEY_ECCR1_PKCS8:
                return new ECCR1Key(keypair);
            case KEY_SM2_PKCS8:
                return new SM2Key(keypair);
            case KEY_RSA2048_PKCS8:
                return new RSAKey(keypair);
            // Every type not listed above, not only the K1 type, falls back to ECCK1Key.
            default:
                return new ECCK1Key(keypair);
        }
    }

    /**
     * 读取公钥文件 (PEM) 列表, 用作隐私交易的信封加密公钥
     *
     * @param paths 公钥文件路径列表
     * @return 每个公钥文件的内容
     */
    public static List<byte[]> loadPubKeyList(List<String> paths) {
        List<byte[]> keys = new ArrayList<>();
        // A null path list gives an empty list, which ConfidentialUtil.encrypt rejects. Contents
        // are returned raw, PEM or DER, in path order, since encrypt converts PEM itself.
        if (paths != null) {
            for (String path : paths) {
                keys.add(ResourceUtils.readResourceBytes(path));
            }
        }
        return keys;
    }
}
