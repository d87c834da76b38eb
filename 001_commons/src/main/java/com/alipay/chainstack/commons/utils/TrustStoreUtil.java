package com.alipay.chainstack.commons.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

/**
 * Builds a JKS trust store from a CA certificate.
 */
public final class TrustStoreUtil {

    /**
     * password of the trust stores made here
     */
    public static final String DEFAULT_TRUSTSTORE_PASSWORD = "mychain";

    private static final String TRUSTSTORE_TYPE = "JKS";

    private TrustStoreUtil() {
    }

    /**
     * @param caCertPath path of the CA certificate (a file path, or classpath: prefixed)
     * @return the JKS trust store bytes, protected by {@link #DEFAULT_TRUSTSTORE_PASSWORD}
     */
    public static byte[] caCertToTrustStore(String caCertPath) {
        return caCertToTrustStore(ResourceUtils.readResourceBytes(caCertPath));
    }

    /**
     * @param caCert CA certificate(s), PEM or DER
     * @return the JKS trust store bytes, protected by {@link #DEFAULT_TRUSTSTORE_PASSWORD}
     */
    public static byte[] caCertToTrustStore(byte[] caCert) {
        try {
            Collection<? extends Certificate> certs = CertificateFactory.getInstance("X.509")
                .generateCertificates(new ByteArrayInputStream(caCert));
            KeyStore keyStore = KeyStore.getInstance(TRUSTSTORE_TYPE);
            keyStore.load(null, null);
            int i = 0;
            for (Certificate cert : certs) {
                keyStore.setCertificateEntry("ca" + (i++), cert);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            keyStore.store(out, DEFAULT_TRUSTSTORE_PASSWORD.toCharArray());
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException("failed to build trust store from ca certificate", e);
        }
    }
}
