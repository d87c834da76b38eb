/*
 * Key backed by an EccR1SignerV1 signer, built from a resource path, raw PKCS#8 bytes or a ready
 * Keypair. Each constructor that takes arguments calls init at once. The no-argument one needs the
 * setters and then an explicit init call.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.key;

import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.signer.EccR1SignerV1;

public class ECCR1Key extends AbstractFileKey {

    public ECCR1Key() {
    }

    public ECCR1Key(String privateKeyPath, String privateKeyPassword) {
        this.privateKeyPath = privateKeyPath;
        this.privateKeyPassword = privateKeyPassword;
        init();
    }

    public ECCR1Key(byte[] privateKey, String privateKeyPassword) {
        this.privateKey = privateKey;
        this.privateKeyPassword = privateKeyPassword;
        init();
    }

    public ECCR1Key(Keypair keypair) {
        this.keyPair = keypair;
        init();
    }

    @Override
    public Key init() {
        if (null == keyPair) {
            super.initKeyPair();
        }
        signer = new EccR1SignerV1(keyPair);
        return this;
    }

    /**
     * Creates a new signer on each call instead of returning the one built by init.
     */
    @Override
    public EccR1SignerV1 toSignerBase() {
        return new EccR1SignerV1(keyPair);
    }
}
