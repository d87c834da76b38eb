package com.alipay.chainstack.stubs.node;

import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the TEE of a Mychain node: opens a confidential envelope (the construction of CONFIDENTIAL.md) with
 * the seal key pairs the node holds, and seals the receipt with the transaction key.
 *
 * @author chainstack
 */
public class SealedEnvelope {

    private static final int IV_LENGTH = 12;

    private static final int TAG_BITS = 128;

    private final byte[] txKey;

    private final byte[] payload;

    private SealedEnvelope(byte[] txKey, byte[] payload) {
        this.txKey = txKey;
        this.payload = payload;
    }

    /**
     * opens an envelope: finds the item sealed for one of the given key pairs, unwraps the transaction key and
     * decrypts the payload.
     *
     * @param envelope envelope bytes: RLP [ [ [SHA-256(DER of seal public key), wrapped txKey], ... ], IV||AES-GCM payload ]
     * @param sealKeys the node's seal key pairs
     * @return the opened envelope
     * @throws IllegalArgumentException when the envelope is sealed for no key the node holds or does not open
     */
    public static SealedEnvelope open(byte[] envelope, List<KeyPair> sealKeys) {
        RlpList outer;
        try {
            outer = (RlpList) Rlp.decode2(envelope).get(0);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("malformed confidential envelope", e);
        }
        RlpList items = (RlpList) outer.get(0);
        byte[] encrypted = outer.get(1).getRlpData();
        for (RlpElement element : items) {
            RlpList item = (RlpList) element;
            byte[] keyDigest = item.get(0).getRlpData();
            for (KeyPair sealKey : sealKeys) {
                if (Arrays.equals(keyDigest, sha256(sealKey.getPublic().getEncoded()))) {
                    try {
                        byte[] txKey = unwrap(sealKey, item.get(1).getRlpData());
                        return new SealedEnvelope(txKey, decrypt(txKey, encrypted));
                    } catch (GeneralSecurityException e) {
                        throw new IllegalArgumentException("confidential envelope does not open: " + e.getMessage(), e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("confidential envelope is sealed for no key this node holds");
    }

    /**
     * the RLP of the inner signed transaction.
     */
    public byte[] getPayload() {
        return payload;
    }

    /**
     * encrypts data with the transaction key: IV(12) || AES-GCM ciphertext and tag.
     */
    public byte[] seal(byte[] data) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(txKey, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            byte[] body = cipher.doFinal(data);
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot seal receipt", e);
        }
    }

    private static byte[] unwrap(KeyPair sealKey, byte[] wrapped) throws GeneralSecurityException {
        Cipher cipher;
        if ("RSA".equals(sealKey.getPrivate().getAlgorithm())) {
            cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        } else {
            cipher = Cipher.getInstance("ECIES", NodeFiles.PROVIDER);
        }
        cipher.init(Cipher.DECRYPT_MODE, sealKey.getPrivate());
        return cipher.doFinal(wrapped);
    }

    private static byte[] decrypt(byte[] txKey, byte[] encrypted) throws GeneralSecurityException {
        if (encrypted.length < IV_LENGTH) {
            throw new GeneralSecurityException("payload too short");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(txKey, "AES"),
                new GCMParameterSpec(TAG_BITS, encrypted, 0, IV_LENGTH));
        return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
