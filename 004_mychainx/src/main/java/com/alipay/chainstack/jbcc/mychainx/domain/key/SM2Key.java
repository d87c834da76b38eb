/*
 * Key backed by an SM2SignerV1 signer, built from a resource path, raw PKCS#8 bytes or a ready
 * Keypair. Each constructor that takes arguments calls init immediately. The no-argument one needs
 * the setters and then init.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.key;

import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.signer.SM2SignerV1;

public class SM2Key extends AbstractFileKey{

    public SM2Key() {
    }

    public SM2Key(String privateKeyPath, String privateKeyPassword) {
        this.privateKeyPath = privateKeyPath;
        this.privateKeyPassword = privateKeyPassword;
        init();
    }

    public SM2Key(byte[] privateKey, String privateKeyPassword) {
        this.privateKey = privateKey;
        this.privateKeyPassword = privateKeyPassword;
        init();
    }

    public SM2Key(Keypair keypair) {
        this.keyPair = keypair;
        init();
    }

    @Override
    public Key init() {
        if (null == keyPair) {
            super.initKeyPair();
        }
        signer = new SM2SignerV1(keyPair);
        return this;
    }

    /**
     * Creates a new signer on each call instead of returning the one held in signer.
     */
    @Override
    public SM2SignerV1 toSignerBase() {
        return new SM2SignerV1(keyPair);
    }
}
