/*
 * Checks the confidential path end to end with real keys. A call through ConfidentialContract is
 * captured by CapturingClient and sealed for an RSA and an EC public key. Each envelope entry is
 * then opened with the matching private key to recover the per-transaction key. That key decrypts
 * the payload back to the signed inner transaction, and it also encrypts a receipt that
 * ConfidentialReceiptModel must open with the same root key. Finally a BAO request with a subnet
 * in its context is sealed, and the subnet id is read back from the group id.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.contract;

import com.alipay.chainstack.jbcc.mychainx.domain.account.Account;
import com.alipay.chainstack.jbcc.mychainx.domain.account.AccountManager;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Signer;
import com.alipay.chainstack.jbcc.mychainx.domain.key.Key;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ConfidentialReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.ConfidentialRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.chainstack.jbcc.mychainx.util.SubnetIdUtils;
import com.alipay.chainstack.jbcc.mychainx.util.keygen.EccK1KeyV0Generator;
import com.alipay.mychain.sdk.api.utils.ConfidentialUtil;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.vm.WASMParameter;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Assert;
import org.junit.Test;

/**
 * a confidential call is sealed for each seal key, and its receipt decrypts.
 */
public class ConfidentialContractTest {

    /**
     * AES-GCM with a 128-bit tag, where the first 12 bytes of input are the IV and the rest is
     * data. Decrypting returns only the plaintext. Encrypting returns the IV plus ciphertext and
     * tag, so 12+N input bytes give 12+N+16 output bytes.
     */
    private static byte[] aesGcm(int mode, byte[] key, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, input, 0, 12));
        byte[] out = cipher.doFinal(input, 12, input.length - 12);
        return mode == Cipher.DECRYPT_MODE ? out : concat(Arrays.copyOf(input, 12), out);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    @Test
    public void callIsSealedAndReceiptDecrypts() throws Exception {
        // Needed for the EC key pair on secp256k1 and for the ECIES cipher below.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator rsaGenerator = KeyPairGenerator.getInstance("RSA");
        rsaGenerator.initialize(2048);
        KeyPair rsa = rsaGenerator.generateKeyPair();
        KeyPairGenerator ecGenerator = KeyPairGenerator.getInstance("EC", "BC");
        ecGenerator.initialize(new ECGenParameterSpec("secp256k1"));
        KeyPair ec = ecGenerator.generateKeyPair();
        // The RSA key is given as PEM text and the EC key as raw encoded bytes, so both seal-key
        // forms are covered.
        String rsaPem = "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder().encodeToString(rsa.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----\n";

        Key userKey = new EccK1KeyV0Generator().generate();
        Account user = new Account().setName("tee_user_" + System.nanoTime()).setSigner(new Signer(userKey));
        // Registered so the contract can find the admin's signer by identity when it signs the
        // inner transaction.
        AccountManager.getInstance().addAccount(user);
        List<Object> requests = new ArrayList<>();
        new ConfidentialContract("secret", CapturingClient.create(requests), "root-key").setAdmin(user.getId())
                .call(new WASMParameter("transfer"));

        // The first captured request is the one the call produced.
        ConfidentialRequestModel request = (ConfidentialRequestModel) requests.get(0);
        TransactionModel inner = request.getRequestTransaction();
        // Derives the expected per-transaction key from the root key and the inner hash, to
        // compare with what each envelope entry unwraps to.
        byte[] txKey = ConfidentialUtil.keyGenerate("root-key", inner.getHash().getValue());
        // Seal keys are set after the call, and getTxObject then builds the outer transaction from
        // them in this order: RSA first, EC second.
        request.setEnvelopeSealKeys(Arrays.asList(rsaPem.getBytes(StandardCharsets.US_ASCII), ec.getPublic().getEncoded()));
        TransactionModel outer = request.getTxObject();
        Assert.assertEquals(TransactionType.TX_CONFIDENTIAL, outer.getTxType());
        Assert.assertEquals(inner.getFrom(), outer.getFrom());

        // The outer data decodes to a list holding the per-key entries first and the encrypted
        // payload second.
        RlpList envelope = (RlpList) Rlp.decode2(outer.getData()).get(0);
        RlpList rsaItem = (RlpList) ((RlpList) envelope.get(0)).get(0);
        // The RSA entry starts with the SHA-256 of the public key it was sealed for, followed by
        // the wrapped key.
        Assert.assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(rsa.getPublic().getEncoded()),
                rsaItem.get(0).getRlpData());
        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        rsaCipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        // The RSA entry wraps the key with OAEP over SHA-256.
        Assert.assertArrayEquals(txKey, rsaCipher.doFinal(rsaItem.get(1).getRlpData()));
        Cipher ecies = Cipher.getInstance("ECIES", "BC");
        ecies.init(Cipher.DECRYPT_MODE, ec.getPrivate());
        // The EC entry's wrapped key opens with ECIES.
        Assert.assertArrayEquals(txKey, ecies.doFinal(((RlpList) ((RlpList) envelope.get(0)).get(1)).get(1).getRlpData()));

        // The payload carries its IV in front, the layout aesGcm reads.
        byte[] payload = aesGcm(Cipher.DECRYPT_MODE, txKey, envelope.get(1).getRlpData());
        TransactionModel opened = new TransactionModel().fromRlp((RlpList) Rlp.decode2(payload).get(0));
        // The hash recomputed from the decoded transaction equals the inner one, so sealing
        // changed nothing in it.
        Assert.assertEquals(inner.getHash(), opened.calcHash());
        Assert.assertTrue(userKey.verify(opened.getSignatureList().get(0), opened.getHash().getValue()));

        ReceiptModel innerReceipt = new ReceiptModel().setResult(0).setGasUsed(BigInteger.ONE).setOutput(new byte[] {5});
        // The receipt is sealed in the same IV-prefixed layout, so the twelve leading bytes here
        // serve only as the IV that the helper copies out.
        byte[] sealedReceipt = aesGcm(Cipher.ENCRYPT_MODE, txKey, concat(new byte[12], innerReceipt.toRlp()));
        // The outer receipt carries the sealed bytes as its output and the inner hash, which
        // decrypt uses with the root key to derive the same key.
        ReceiptModel decrypted = new ConfidentialReceiptModel(new ReceiptModel().setResult(0).setTxHash(inner.getHash())
                .setOutput(sealedReceipt)).decrypt("root-key");
        Assert.assertArrayEquals(innerReceipt.toRlp(), decrypted.toRlp());
        // The decrypted receipt keeps the inner transaction's hash.
        Assert.assertEquals(inner.getHash(), decrypted.getTxHash());

        // a BAO request whose context names a subnet seals a transaction of that subnet
        SignedTransactionTest.TransferRequest transfer = new SignedTransactionTest.TransferRequest();
        transfer.getReqContext().setAccount(user.getId());
        transfer.getReqContext().setContract(new Contract("secret", CapturingClient.create(requests)));
        transfer.getReqContext().setSubnetId("0000000a");
        TransactionModel sealed = transfer.buildConfidentialTransaction(false, "root-key",
                Collections.singletonList(ec.getPublic().getEncoded()));
        // The group id of the sealed transaction carries the subnet set in the request context.
        Assert.assertEquals("0000000a", SubnetIdUtils.getSubnetIdByChainId(sealed.getGroupId()));
    }
}
