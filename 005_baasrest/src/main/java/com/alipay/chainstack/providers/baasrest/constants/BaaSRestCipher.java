package com.alipay.chainstack.providers.baasrest.constants;

/**
 * Cipher suites a BaaS REST network takes (the {@code cipher} setting); the constant's name is
 * what goes to the rest client as its cipher suit.
 */
public enum BaaSRestCipher {
    /**
     * elliptic curve keys and signatures
     */
    ec,
    /**
     * chinese national standard (SM2 / SM3) keys and signatures
     */
    sm
}
