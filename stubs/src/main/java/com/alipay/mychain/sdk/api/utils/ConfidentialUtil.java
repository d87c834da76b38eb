package com.alipay.mychain.sdk.api.utils;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Replacement of the Mychain SDK's ConfidentialUtil, written for Chainstack from its callers.
 */
public class ConfidentialUtil {

    /**
     * Derives the key of one confidential transaction.
     *
     * @param rootKey the root key of the caller
     * @param txHash  the hash of the inner transaction
     * @return HMAC-SHA256(key = rootKey in UTF-8, message = txHash): 32 bytes, an AES-256 key
     */
    public static byte[] keyGenerate(String rootKey, byte[] txHash) {
        HMac mac = new HMac(new SHA256Digest());
        mac.init(new KeyParameter(rootKey.getBytes(StandardCharsets.UTF_8)));
        mac.update(txHash, 0, txHash.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }
}
