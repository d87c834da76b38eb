package com.alipay.mychain.sdk.message.transaction.confidential;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.rlp.Rlp;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;

/**
 * Replacement of the Mychain SDK's ConfidentialRequest, written for Chainstack from its callers and the project's
 * confidential envelope spec.
 * <p>The envelope is the RLP list [ [ [ SHA-256(DER of seal key), wrapped tx key ], ... ], IV(12) || AES-GCM(tx key,
 * RLP of the inner signed transaction) ]; the tx key is wrapped with RSA/ECB/OAEPWithSHA-256AndMGF1Padding (RSA seal
 * keys) or BouncyCastle ECIES (EC seal keys). The request's own (outer) transaction is a TX_CONFIDENTIAL copy of the
 * inner one whose data is the envelope.</p>
 */
public class ConfidentialRequest extends AbstractTransactionRequest {

    private static final long     serialVersionUID = 1L;
    private static final Provider BC               = new BouncyCastleProvider();

    /**
     * @param request  the request of the inner, signed transaction
     * @param sealKeys the seal public keys of the nodes, PEM or DER (X.509)
     * @param txKey    the AES-256 key of this transaction
     */
    public ConfidentialRequest(AbstractTransactionRequest request, List<byte[]> sealKeys, byte[] txKey) {
        super(MessageType.MSG_TYPE_TX_REQ_CONFIDENTIAL_TX);
        if (sealKeys == null || sealKeys.isEmpty()) {
            throw new IllegalArgumentException("no envelope seal key given");
        }
        Transaction inner = request.getTransaction();
        byte[] envelope;
        try {
            List<byte[]> items = new ArrayList<>();
            for (byte[] sealKey : sealKeys) {
                byte[] der = toDer(sealKey);
                items.add(Rlp.encodeList(Rlp.encodeElement(MessageDigest.getInstance("SHA-256").digest(der)),
                    Rlp.encodeElement(wrap(der, txKey))));
            }
            envelope = Rlp.encodeList(Rlp.encodeList(items), Rlp.encodeElement(encrypt(txKey, inner.toRlp())));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("failed to seal the confidential transaction", e);
        }

        Transaction outer = new Transaction();
        outer.setTxType(TransactionType.TX_CONFIDENTIAL);
        outer.setFrom(inner.getFrom());
        outer.setTo(inner.getTo());
        outer.setNonce(inner.getNonce());
        outer.setTimestamp(inner.getTimestamp());
        outer.setPeriod(inner.getPeriod());
        outer.setGas(inner.getGas());
        outer.setGroupId(inner.getGroupId());
        outer.setData(envelope);
        outer.setHash(inner.getHash());
        setTransaction(outer);
        setGroupId(request.getGroupId());
        if (request.isLocal()) {
            setLocal(request.getBlockNumber());
        }
    }

    private static byte[] toDer(byte[] key) throws GeneralSecurityException {
        if (key.length > 0 && key[0] == '-') {
            try (PEMParser parser = new PEMParser(new InputStreamReader(new ByteArrayInputStream(key),
                StandardCharsets.UTF_8))) {
                Object parsed = parser.readObject();
                if (!(parsed instanceof SubjectPublicKeyInfo)) {
                    throw new GeneralSecurityException("the seal key is not an X.509 public key");
                }
                return ((SubjectPublicKeyInfo) parsed).getEncoded();
            } catch (java.io.IOException e) {
                throw new GeneralSecurityException("invalid seal key PEM", e);
            }
        }
        return key;
    }

    private static byte[] wrap(byte[] der, byte[] txKey) throws GeneralSecurityException {
        boolean rsa = PKCSObjectIdentifiers.rsaEncryption.equals(
            SubjectPublicKeyInfo.getInstance(der).getAlgorithm().getAlgorithm());
        Cipher cipher;
        PublicKey key;
        if (rsa) {
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        } else {
            key = KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(der));
            cipher = Cipher.getInstance("ECIES", BC);
        }
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(txKey);
    }

    private static byte[] encrypt(byte[] txKey, byte[] payload) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(txKey, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(payload);
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return out;
    }
}
