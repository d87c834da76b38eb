/*
 * Loads each supported key type from an AES-256 encrypted PKCS#8 PEM file written on the fly, both
 * through the key class constructors and through KeyUtils. It checks signing and verifying over a
 * fixed SHA-256 hash, and public key recovery for K1 and R1. It also covers the generated K1 key,
 * a wrong password and a key built with no private key. The BouncyCastle provider is added once
 * per class before any file is written, because key generation and PEM encryption ask for it by
 * name.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.key;

import com.alipay.chainstack.jbcc.mychainx.exception.RichClientException;
import com.alipay.chainstack.jbcc.mychainx.exception.error.ErrorCode;
import com.alipay.chainstack.jbcc.mychainx.util.KeyUtils;
import com.alipay.chainstack.jbcc.mychainx.util.keygen.EccK1KeyV0Generator;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * keys from password-protected PKCS#8 PEM files, and the generated K1 key.
 */
public class KeyTest {

    /**
     * Used both to encrypt each file and to load it back.
     */
    static final String PASSWORD = "123abc";

    /**
     * SHA-256 is in every Java platform's default providers, so this static field does not depend
     * on BouncyCastle being added first.
     */
    static final byte[] HASH = sha256("chainstack");

    @BeforeClass
    public static void addProvider() {
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * writes an AES-256 encrypted PKCS#8 PEM of a new key to a temp file.
     */
    static String writeKeyFile(String algorithm, String curve) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, "BC");
        // A null curve means an RSA key of 2048 bits; otherwise an EC key is made on the named
        // curve.
        if (curve == null) {
            generator.initialize(2048);
        } else {
            generator.initialize(new ECGenParameterSpec(curve));
        }
        KeyPair pair = generator.generateKeyPair();
        StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            writer.writeObject(new JcaPKCS8Generator(pair.getPrivate(), new JceOpenSSLPKCS8EncryptorBuilder(
                    PKCS8Generator.AES_256_CBC).setProvider("BC").setPassword(PASSWORD.toCharArray()).build()));
        }
        // The file is deleted on JVM exit, and its absolute path is what the key loaders receive.
        File file = File.createTempFile("key", ".pem");
        file.deleteOnExit();
        Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.US_ASCII));
        return file.getAbsolutePath();
    }

    static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void assertSignsAndVerifies(Key key, boolean recoverable) {
        byte[] sig = key.sign(HASH);
        Assert.assertTrue(key.verify(sig, HASH));
        // A signature must fail against a different hash.
        Assert.assertFalse(key.verify(sig, sha256("other")));
        if (recoverable) {
            // Recovery must give back the same public key bytes.
            Assert.assertArrayEquals(key.getPublicKey(), key.recover(sig, HASH));
        }
    }

    @Test
    public void loadsEachKeyTypeFromEncryptedPkcs8() throws Exception {
        assertSignsAndVerifies(new ECCK1Key(writeKeyFile("EC", "secp256k1"), PASSWORD), true);
        assertSignsAndVerifies(new ECCR1Key(writeKeyFile("EC", "secp256r1"), PASSWORD), true);
        // SM2 and RSA are checked without recovery.
        assertSignsAndVerifies(new SM2Key(writeKeyFile("EC", "sm2p256v1"), PASSWORD), false);
        assertSignsAndVerifies(new RSAKey(writeKeyFile("RSA", null), PASSWORD), false);
    }

    @Test
    public void keyUtilsPicksTheKeyClassByKeyType() throws Exception {
        // Every file uses the same password, so only the key inside decides which class comes
        // back.
        Assert.assertTrue(KeyUtils.loadKey(writeKeyFile("EC", "secp256k1"), PASSWORD) instanceof ECCK1Key);
        Assert.assertTrue(KeyUtils.loadKey(writeKeyFile("EC", "secp256r1"), PASSWORD) instanceof ECCR1Key);
        Assert.assertTrue(KeyUtils.loadKey(writeKeyFile("EC", "sm2p256v1"), PASSWORD) instanceof SM2Key);
        Assert.assertTrue(KeyUtils.loadKey(writeKeyFile("RSA", null), PASSWORD) instanceof RSAKey);
    }

    @Test
    public void generatesK1Key() {
        Key key = new EccK1KeyV0Generator().generate();
        Assert.assertEquals(KeyTypeEnum.KEY_ECCK1_PKCS8, key.getKeyPair().getType());
        assertSignsAndVerifies(key, true);
        // A signature by one generated key fails under another, so each generate call yields a new
        // key.
        Assert.assertFalse(new EccK1KeyV0Generator().generate().verify(key.sign(HASH), HASH));
    }

    @Test(expected = RuntimeException.class)
    public void wrongPasswordIsRefused() throws Exception {
        // Any RuntimeException satisfies the test.
        new ECCK1Key(writeKeyFile("EC", "secp256k1"), "wrong");
    }

    @Test
    public void keyWithoutPrivateKeyIsRefused() {
        try {
            // A default-built key has no private key to load, so init fails with
            // SIGNER_CONFIG_EMPTY.
            new ECCK1Key().init();
            Assert.fail();
        } catch (RichClientException e) {
            Assert.assertEquals(ErrorCode.SIGNER_CONFIG_EMPTY, e.getErrorCode());
        }
    }
}
