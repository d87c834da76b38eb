/*
 * Key backed by an RsaSignerV1 signer, built from a resource path, raw PKCS#8 bytes or a ready
 * Keypair. Each constructor that takes arguments calls init immediately, and the no-argument one
 * needs the setters followed by init.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.key;

import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.signer.RsaSignerV1;

public class RSAKey extends AbstractFileKey {

    public RSAKey() {
    }

    public RSAKey(String privateKeyPath, String privateKeyPassword) {
        this.privateKeyPath = privateKeyPath;
        this.privateKeyPassword = privateKeyPassword;
        init();
    }

    public RSAKey(byte[] privateKey, String privateKeyPassword) {
        this.privateKey = privateKey;
        this.privateKeyPassword = privateKeyPassword;
        init();
    }

    public RSAKey(Keypair keypair) {
        this.keyPair = keypair;
        init();
    }

    @Override
    public Key init() {
        if (null == keyPair) {
            super.initKeyPair();
        }
        // Any exception from building the RsaSignerV1 is rethrown as a RuntimeException, so a bad
        // keypair surfaces from the constructors as an unchecked error.
        try {
            this.signer = new RsaSignerV1(this.keyPair);
            return this;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates a new signer on each call and wraps failures with a message, unlike init.
     */
    @Override
    public RsaSignerV1 toSignerBase() {
        try {
            return new RsaSignerV1(keyPair);
        } catch (Exception e) {
            throw new RuntimeException("failed to convert ras signer base", e);
        }
    }
}
