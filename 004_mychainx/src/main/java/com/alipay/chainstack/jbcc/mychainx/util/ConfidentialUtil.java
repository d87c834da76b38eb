/*
 * Builds confidential transactions by sealing a signed inner transaction under a per-transaction
 * AES key, and opens their encrypted receipts. encrypt wraps the transaction key once per
 * recipient public key, encrypts the inner transaction's RLP with AES-GCM, and makes the resulting
 * envelope the data of a new TX_CONFIDENTIAL transaction whose hash it computes. decryptReceipt
 * instead derives the key from a root key and the receipt's transaction hash through the chain
 * SDK, then decrypts and decodes the inner receipt. Both directions share aesGcm, which lays out
 * the random IV, ciphertext and tag, and a single SecureRandom.
 */
package com.alipay.chainstack.jbcc.mychainx.util;

import com.alipay.chainstack.jbcc.mychainx.model.receipt.ConfidentialReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

/**
 * 隐私交易的信封加密与回执解密.
 * <p>
 * 信封 = RLP[ RLP[ RLP[SHA-256(公钥DER), 被公钥封装的交易密钥] ... ], IV(12) || AES-GCM(交易密钥, 内层签名交易的RLP) ];
 * RSA公钥用 RSA/ECB/OAEPWithSHA-256AndMGF1Padding 封装, EC公钥用 ECIES (BC) 封装.
 */
public final class ConfidentialUtil {

    private static final String AES_GCM = "AES/GCM/NoPadding";

    /**
     * GCM nonce length in bytes; aesGcm puts it in front of every ciphertext, and decryption reads
     * it back from the first 12 bytes.
     */
    private static final int IV_LENGTH = 12;

    /**
     * Authentication tag length; each ciphertext is 16 bytes longer than its plaintext.
     */
    private static final int TAG_BITS = 128;

    /**
     * One shared generator supplies both the IVs and the randomness for key wrapping; SecureRandom
     * can be used from several threads.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private ConfidentialUtil() {
    }

    /**
     * 把已签名的交易封进信封, 得到隐私交易
     *
     * @param transaction      已签名的内层交易
     * @param transactionKey   交易密钥 (32字节)
     * @param envelopeSealKeys 信封加密公钥 (PEM或DER)
     * @return 隐私交易, 数据为信封, 其余字段同内层交易
     */
    public static TransactionModel encrypt(TransactionModel transaction, byte[] transactionKey, List<byte[]> envelopeSealKeys) {
        // At least one seal key is required, otherwise no recipient could unwrap the transaction
        // key.
        if (envelopeSealKeys == null || envelopeSealKeys.isEmpty()) {
            throw new RuntimeException("envelope seal keys are empty");
        }
        try {
            List<byte[]> items = new ArrayList<>();
            for (byte[] sealKey : envelopeSealKeys) {
                // PEM text is reduced to DER here so that the digest and the key parsing see the
                // same bytes.
                byte[] der = toDer(sealKey);
                // Each envelope item pairs the SHA-256 of a recipient's DER key with the
                // transaction key wrapped for that key, so an item can be matched to its key by
                // digest.
                items.add(Rlp.encodeList(Rlp.encodeElement(MessageDigest.getInstance("SHA-256").digest(der)),
                        Rlp.encodeElement(wrapKey(der, transactionKey))));
            }
            // The inner transaction is expected to be signed already; its full RLP, with hash and
            // signatures, is what gets encrypted.
            byte[] envelope = Rlp.encodeList(Rlp.encodeList(items),
                    Rlp.encodeElement(aesGcm(Cipher.ENCRYPT_MODE, transactionKey, transaction.toRlp())));

            // Copies the routing and limit fields to the outer transaction; value, extensions and
            // signatures are not copied, so the outer value stays at its zero default.
            TransactionModel confidential = new TransactionModel()
                    .setTxType(TransactionType.TX_CONFIDENTIAL)
                    .setData(envelope)
                    .setFrom(transaction.getFrom())
                    .setTo(transaction.getTo())
                    .setNonce(transaction.getNonce())
                    .setTimestamp(transaction.getTimestamp())
                    .setPeriod(transaction.getPeriod())
                    .setGas(transaction.getGas())
                    .setGroupId(transaction.getGroupId())
                    .setBlockNumber(transaction.getBlockNumber());
            // Computes the outer hash over the envelope and the copied fields, and leaves the
            // signature list empty.
            confidential.complete(null);
            return confidential;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("failed to encrypt confidential transaction", e);
        }
    }

    /**
     * 解密隐私交易回执: 交易密钥由根密钥与回执中的交易hash派生
     *
     * @param receipt 隐私交易回执, 输出为 IV || AES-GCM(内层回执RLP)
     * @param rootKey 根密钥
     * @return 解密后的回执
     */
    public static ReceiptModel decryptReceipt(ConfidentialReceiptModel receipt, String rootKey) {
        // Runs outside the try block, so a key derivation failure propagates as the SDK throws it
        // instead of being wrapped.
        byte[] txKey = com.alipay.mychain.sdk.api.utils.ConfidentialUtil.keyGenerate(rootKey, receipt.getTxHash().getValue());
        try {
            // GCM checks the tag before returning, so a wrong key or altered output throws here.
            byte[] plain = aesGcm(Cipher.DECRYPT_MODE, txKey, receipt.getOutput());
            // decode2 yields a list of top-level items; the first must be the inner receipt list.
            ReceiptModel inner = new ReceiptModel().fromRlp((RlpList) Rlp.decode2(plain).get(0));
            // Transaction hash, block number, index and group id come from the outer receipt and
            // overwrite whatever the inner one held.
            return inner.setTxHash(receipt.getTxHash()).setBlockNumber(receipt.getBlockNumber())
                    .setTxIndex(receipt.getTxIndex()).setGroupId(receipt.getGroupId());
        } catch (Exception e) {
            throw new RuntimeException("failed to decrypt confidential receipt", e);
        }
    }

    /**
     * Encrypting produces IV, then ciphertext, then tag: a 100-byte input gives 12 + 100 + 16 =
     * 128 bytes. Decrypting expects that same layout. The key must be a valid AES length of 16, 24
     * or 32 bytes.
     */
    private static byte[] aesGcm(int mode, byte[] key, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_GCM);
        if (mode == Cipher.ENCRYPT_MODE) {
            // A fresh random IV on every call, since GCM must not reuse an IV under the same key.
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(input);
            // copyOf allocates the full output with the IV already at the front, and the
            // ciphertext is copied in after it.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return out;
        }
        // The IV is taken from the first 12 bytes of the input. An input shorter than that throws
        // here, and one shorter than 28 bytes cannot hold a tag and fails in doFinal.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, input, 0, IV_LENGTH));
        return cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
    }

    private static byte[] wrapKey(byte[] der, byte[] transactionKey) throws Exception {
        Cipher cipher;
        PublicKey publicKey;
        // Picks the wrap scheme from the key's algorithm identifier: RSA keys use OAEP with
        // SHA-256, and every other algorithm goes to the EC path.
        if (PKCSObjectIdentifiers.rsaEncryption.equals(SubjectPublicKeyInfo.getInstance(der).getAlgorithm().getAlgorithm())) {
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        } else {
            // Registers Bouncy Castle for the whole JVM the first time it is needed; later calls
            // find it already installed.
            if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
                Security.addProvider(new BouncyCastleProvider());
            }
            publicKey = KeyFactory.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME).generatePublic(new X509EncodedKeySpec(der));
            cipher = Cipher.getInstance("ECIES", BouncyCastleProvider.PROVIDER_NAME);
        }
        // With a 2048-bit RSA key and SHA-256 OAEP, at most 256 - 2*32 - 2 = 190 bytes can be
        // wrapped, well above a 32-byte transaction key.
        cipher.init(Cipher.ENCRYPT_MODE, publicKey, RANDOM);
        return cipher.doFinal(transactionKey);
    }

    private static byte[] toDer(byte[] key) {
        // The US-ASCII view is only used to spot PEM markers and base64 lines; binary DER without
        // the marker is returned unchanged.
        String text = new String(key, StandardCharsets.US_ASCII);
        if (!text.contains("-----BEGIN")) {
            return key;
        }
        StringBuilder base64 = new StringBuilder();
        // Drops every line that starts with five dashes, such as the BEGIN and END markers, and
        // joins the trimmed remaining lines. Both LF and CRLF line endings are accepted.
        for (String line : text.split("\\r?\\n")) {
            if (!line.startsWith("-----")) {
                base64.append(line.trim());
            }
        }
        return Base64.decode(base64.toString());
    }
}
