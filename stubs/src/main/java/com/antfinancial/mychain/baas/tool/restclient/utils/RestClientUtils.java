package com.antfinancial.mychain.baas.tool.restclient.utils;

import com.antfinancial.mychain.baas.tool.restclient.RestClientProperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.util.io.Streams;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.retry.backoff.FixedBackOffPolicy;
import org.springframework.retry.policy.SimpleRetryPolicy;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * Replacement of the BaaS REST client's RestClientUtils, written for Chainstack from its callers:
 * builds the RestTemplate and the receipt retry template, reads key files and signs the handshake.
 */
public class RestClientUtils {

    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    private static final int READ_TIMEOUT_MILLIS = 30000;

    private static final int RECEIPT_QUERY_ATTEMPTS = 10;

    private static final long RECEIPT_QUERY_INTERVAL_MILLIS = 300L;

    public static RestTemplate createRestTemplate(RestClientProperties properties) {
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        factory.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
        factory.setReadTimeout(READ_TIMEOUT_MILLIS);
        return new RestTemplate(factory);
    }

    public static RetryTemplate createRetryTemplate(RestClientProperties properties) {
        RetryTemplate retryTemplate = new RetryTemplate();
        retryTemplate.setRetryPolicy(new SimpleRetryPolicy(RECEIPT_QUERY_ATTEMPTS));
        FixedBackOffPolicy backOffPolicy = new FixedBackOffPolicy();
        backOffPolicy.setBackOffPeriod(RECEIPT_QUERY_INTERVAL_MILLIS);
        retryTemplate.setBackOffPolicy(backOffPolicy);
        return retryTemplate;
    }

    /**
     * reads a key file from the file system or the class path, as the properties say
     * @param properties client properties
     * @param path file path, or class path resource
     * @return file content
     * @throws IOException if the file can't be read
     */
    public static String readKeyFile(RestClientProperties properties, String path) throws IOException {
        if (path == null) {
            throw new IOException("key file path is not set");
        }
        InputStream in = properties.isReadFileFromExt() ? new FileInputStream(path)
                : RestClientUtils.class.getClassLoader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
        if (in == null) {
            throw new IOException("class path resource not found: " + path);
        }
        try (InputStream stream = in) {
            return new String(Streams.readAll(stream), StandardCharsets.UTF_8);
        }
    }

    /**
     * parses an unencrypted PEM private key (PKCS#8, or PKCS#1 RSA / SEC1 EC key pair)
     * @param pem PEM text
     * @return the private key
     * @throws IOException if the PEM holds no private key
     */
    public static PrivateKey parsePrivateKey(String pem) throws IOException {
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            Object object = parser.readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            if (object instanceof PrivateKeyInfo) {
                return converter.getPrivateKey((PrivateKeyInfo) object);
            }
            if (object instanceof PEMKeyPair) {
                return converter.getKeyPair((PEMKeyPair) object).getPrivate();
            }
            throw new IOException("not an unencrypted PEM private key");
        }
    }

    /**
     * signs with SHA-256 and the key's own algorithm (RSA or ECDSA)
     * @param key private key
     * @param data data to sign
     * @return signature
     * @throws Exception if signing fails
     */
    public static byte[] sign(PrivateKey key, byte[] data) throws Exception {
        Signature signature = Signature.getInstance("RSA".equals(key.getAlgorithm()) ? "SHA256withRSA" : "SHA256withECDSA");
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }
}
