/*
 * Private keys go through readPem and are unwrapped to a PrivateKeyInfo, decrypted with the
 * password when the PEM is encrypted. typeOf then picks the key type from the algorithm OID and
 * curve, and BouncyCastle converts the key. derivePublicKey recomputes the public key from the
 * private key to complete the pair. Public keys are parsed as PEM when the first byte is '-', as
 * in "-----BEGIN", and as DER otherwise. Load failures surface as IllegalArgumentException with
 * the cause attached, and generation failures as IllegalStateException.
 */
package com.alipay.mychain.sdk.crypto.keyoperator;

import java.io.InputStreamReader;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Replacement of the Mychain SDK's Pkcs8KeyOperator, written for Chainstack from its callers.
 * Loads PKCS#8 PEM private keys (password-encrypted or plain) and X.509 PEM/DER public keys, detecting
 * ECC K1 (secp256k1), ECC R1 (secp256r1), SM2 (sm2p256v1) and RSA; generates new key pairs. Uses BouncyCastle.
 */
public class Pkcs8KeyOperator {

    private static final Provider BC = new BouncyCastleProvider();

    /**
     * @param pem      the PEM text of an "ENCRYPTED PRIVATE KEY" (or a plain "PRIVATE KEY")
     * @param password the password of an encrypted key
     * @return the key pair, with the public key derived from the private key
     */
    public Keypair load(byte[] pem, String password) {
        Object parsed = readPem(pem);
        PrivateKeyInfo info;
        try {
            if (parsed instanceof PKCS8EncryptedPrivateKeyInfo) {
                if (password == null) {
                    throw new IllegalArgumentException("the private key is encrypted and no password is given");
                }
                info = ((PKCS8EncryptedPrivateKeyInfo) parsed).decryptPrivateKeyInfo(
                    new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BC).build(password.toCharArray()));
            } else if (parsed instanceof PrivateKeyInfo) {
                info = (PrivateKeyInfo) parsed;
            } else if (parsed instanceof PEMKeyPair) {
                info = ((PEMKeyPair) parsed).getPrivateKeyInfo();
            } else {
                throw new IllegalArgumentException("not a PKCS#8 private key");
            }
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("failed to decrypt the private key, wrong password?", e);
        }
        try {
            KeyTypeEnum type = typeOf(info.getPrivateKeyAlgorithm());
            PrivateKey privateKey = new JcaPEMKeyConverter().setProvider(BC).getPrivateKey(info);
            return new Keypair(type, privateKey, derivePublicKey(type, privateKey));
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("failed to load the private key", e);
        }
    }

    /**
     * @param key the PEM text of a "PUBLIC KEY" or its DER
     * @return a key pair without a private key
     */
    public Keypair loadPubkey(byte[] key) {
        try {
            SubjectPublicKeyInfo info;
            if (key.length > 0 && key[0] == '-') {
                Object parsed = readPem(key);
                if (!(parsed instanceof SubjectPublicKeyInfo)) {
                    throw new IllegalArgumentException("not an X.509 public key");
                }
                info = (SubjectPublicKeyInfo) parsed;
            } else {
                info = SubjectPublicKeyInfo.getInstance(key);
            }
            KeyTypeEnum type = typeOf(info.getAlgorithm());
            PublicKey publicKey = KeyFactory.getInstance(type == KeyTypeEnum.KEY_RSA2048_PKCS8 ? "RSA" : "EC", BC)
                .generatePublic(new X509EncodedKeySpec(info.getEncoded()));
            return new Keypair(type, null, publicKey);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("failed to load the public key", e);
        }
    }

    /**
     * @param type the key algorithm
     * @return a new random key pair
     */
    public Keypair generate(KeyTypeEnum type) {
        try {
            KeyPair pair;
            if (type == KeyTypeEnum.KEY_RSA2048_PKCS8) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", BC);
                generator.initialize(2048);
                pair = generator.generateKeyPair();
            } else {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
                generator.initialize(new ECGenParameterSpec(type.getCurveName()));
                pair = generator.generateKeyPair();
            }
            return new Keypair(type, pair.getPrivate(), pair.getPublic());
        } catch (Exception e) {
            throw new IllegalStateException("failed to generate a " + type + " key", e);
        }
    }

    private static Object readPem(byte[] pem) {
        try (PEMParser parser = new PEMParser(new InputStreamReader(new ByteArrayInputStream(pem),
            StandardCharsets.UTF_8))) {
            Object parsed = parser.readObject();
            if (parsed == null) {
                throw new IllegalArgumentException("no PEM object found");
            }
            return parsed;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("invalid PEM data", e);
        }
    }

    private static KeyTypeEnum typeOf(AlgorithmIdentifier algorithm) {
        ASN1ObjectIdentifier oid = algorithm.getAlgorithm();
        if (PKCSObjectIdentifiers.rsaEncryption.equals(oid)) {
            return KeyTypeEnum.KEY_RSA2048_PKCS8;
        }
        // Only EC keys that name their curve by OID get past this check, so keys with explicit
        // curve parameters or any unlisted curve reach the exception below.
        if (X9ObjectIdentifiers.id_ecPublicKey.equals(oid) && algorithm.getParameters() instanceof ASN1ObjectIdentifier) {
            ASN1ObjectIdentifier curve = (ASN1ObjectIdentifier) algorithm.getParameters();
            if (SECObjectIdentifiers.secp256k1.equals(curve)) {
                return KeyTypeEnum.KEY_ECCK1_PKCS8;
            }
            if (SECObjectIdentifiers.secp256r1.equals(curve)) {
                return KeyTypeEnum.KEY_ECCR1_PKCS8;
            }
            if (GMObjectIdentifiers.sm2p256v1.equals(curve)) {
                return KeyTypeEnum.KEY_SM2_PKCS8;
            }
        }
        throw new IllegalArgumentException("unsupported key algorithm " + oid + " " + algorithm.getParameters());
    }

    private static PublicKey derivePublicKey(KeyTypeEnum type, PrivateKey privateKey) throws Exception {
        if (type == KeyTypeEnum.KEY_RSA2048_PKCS8) {
            RSAPrivateCrtKey rsa = (RSAPrivateCrtKey) privateKey;
            return KeyFactory.getInstance("RSA", BC)
                .generatePublic(new RSAPublicKeySpec(rsa.getModulus(), rsa.getPublicExponent()));
        }
        ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec(type.getCurveName());
        return KeyFactory.getInstance("EC", BC).generatePublic(new ECPublicKeySpec(
            spec.getG().multiply(((ECPrivateKey) privateKey).getD()).normalize(), spec));
    }
}
