/*
 * Generates a P-256 CA and a node0 TLS certificate signed by it, four numbered Administrator
 * secp256k1 keys, one Tester001 key, and RSA-2048 and secp256k1 seal key pairs, writing each as
 * PEM text under the given data folder, with private keys encrypted as AES-256-CBC PKCS#8 under
 * KEY_PASSWORD. write() must run first: it fills userKeys and both seal fields, so before it
 * getUserKeys() is empty and getSealKeys() holds two nulls. Calling write() again makes fresh
 * keys, overwrites the files and replaces the map entries.
 */
package com.alipay.chainstack.stubs.node;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Mychain node's deployment folder: writes, under the node's data folder and at the paths 003's
 * ContainerChain and TeeSimContainerChain read from the container, real PEM files made with BouncyCastle (TLS
 * certificates, the genesis users' encrypted PKCS#8 ECC K1 keys, the TEE seal public keys) and keeps the key pairs.
 *
 * @author chainstack
 */
public class NodeFiles {

    public static final String KEY_PASSWORD = "123abc";

    static final String PROVIDER = BouncyCastleProvider.PROVIDER_NAME;

    public static final String ADMIN = "Administrator";

    private static final String TESTER = "Tester001";

    private static final String CERT_DIR = "node0/certs";

    public static final String USER_DIR = "user";

    private static final String KMS_AGENT_DIR = "node0/bin/tee_package/kms_agent";

    static {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private final File dataDir;

    /** genesis account name -> its key pairs */
    private final Map<String, List<KeyPair>> userKeys = new LinkedHashMap<>();

    private KeyPair rsaSealKey;

    private KeyPair ecSealKey;

    public NodeFiles(File dataDir) {
        this.dataDir = dataDir;
    }

    /**
     * Makes every key and writes the files.
     */
    public NodeFiles write() throws IOException {
        try {
            KeyPair caKey = ecKey("secp256r1");
            X509CertificateHolder ca = cert(caKey, "CN=Mychain Stand-in CA", caKey.getPublic(), true);
            KeyPair serverKey = ecKey("secp256r1");
            X509CertificateHolder server = cert(caKey, "CN=node0", serverKey.getPublic(), false);
            writeFile(CERT_DIR + "/ca.crt", pem(ca));
            writeFile(CERT_DIR + "/server.crt", pem(server));
            writeFile(CERT_DIR + "/server.key", encryptedPem(serverKey.getPrivate()));

            List<KeyPair> admins = new ArrayList<>();
            for (int i = 1; i <= 4; i++) {
                KeyPair kp = ecKey("secp256k1");
                admins.add(kp);
                writeFile(USER_DIR + "/" + ADMIN + i + ".key", encryptedPem(kp.getPrivate()));
            }
            userKeys.put(ADMIN, admins);
            KeyPair tester = ecKey("secp256k1");
            userKeys.put(TESTER, java.util.Collections.singletonList(tester));
            writeFile(USER_DIR + "/" + TESTER + ".key", encryptedPem(tester.getPrivate()));

            KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
            rsa.initialize(2048, new SecureRandom());
            rsaSealKey = rsa.generateKeyPair();
            ecSealKey = ecKey("secp256k1");
            writeFile(KMS_AGENT_DIR + "/test_rsa_seal_pubkey.pem", pem(rsaSealKey.getPublic()));
            writeFile(KMS_AGENT_DIR + "/test_ec_seal_pubkey.pem", pem(ecSealKey.getPublic()));
            return this;
        } catch (GeneralSecurityException | org.bouncycastle.operator.OperatorCreationException e) {
            throw new IOException("cannot make the node's keys", e);
        }
    }

    public Map<String, List<KeyPair>> getUserKeys() {
        return userKeys;
    }

    /**
     * the seal key pairs whose public halves are written under the kms agent folder.
     */
    public List<KeyPair> getSealKeys() {
        List<KeyPair> keys = new ArrayList<>();
        keys.add(rsaSealKey);
        keys.add(ecSealKey);
        return keys;
    }

    private static KeyPair ecKey(String curve) throws GeneralSecurityException {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
        gen.initialize(new ECGenParameterSpec(curve), new SecureRandom());
        return gen.generateKeyPair();
    }

    private static X509CertificateHolder cert(KeyPair caKey, String subject, PublicKey subjectKey, boolean ca)
            throws org.bouncycastle.operator.OperatorCreationException, IOException {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=Mychain Stand-in CA"),
                BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 3650L * 86400000L),
                new X500Name(subject), subjectKey);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        return builder.build(new JcaContentSignerBuilder("SHA256withECDSA")
                .setProvider(BouncyCastleProvider.PROVIDER_NAME).build(caKey.getPrivate()));
    }

    private static String pem(Object object) throws IOException {
        StringWriter sw = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(sw)) {
            writer.writeObject(object);
        }
        return sw.toString();
    }

    private static String encryptedPem(PrivateKey key) throws IOException,
            org.bouncycastle.operator.OperatorCreationException {
        OutputEncryptor encryptor = new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC)
                .setProvider(BouncyCastleProvider.PROVIDER_NAME)
                .setRandom(new SecureRandom())
                .setPassword(KEY_PASSWORD.toCharArray())
                .build();
        StringWriter sw = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(sw)) {
            writer.writeObject(new JcaPKCS8Generator(key, encryptor));
        }
        return sw.toString();
    }

    private void writeFile(String relative, String content) throws IOException {
        File file = new File(dataDir, relative);
        if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
            throw new IOException("cannot create " + file.getParentFile());
        }
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}
