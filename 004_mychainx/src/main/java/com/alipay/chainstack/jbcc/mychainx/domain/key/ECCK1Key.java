/*
 * Key backed by an EccK1KeypairV0 signer, built from a resource path, raw PKCS#8 bytes or a ready
 * Keypair. Each constructor that takes arguments calls init at once. The no-argument one leaves
 * the caller to use the setters and then call init.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.key;

import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.signer.EccK1KeypairV0;

public class ECCK1Key extends AbstractFileKey {

    public ECCK1Key() {
    }

    public ECCK1Key(String privateKeyPath, String privateKeyPassword) {
        this.privateKeyPath = privateKeyPath;
        this.privateKeyPassword = privateKeyPassword;
        init();
    }

    public ECCK1Key(byte[] privateKey, String privateKeyPassword) {
        this.privateKey = privateKey;
        this.privateKeyPassword = privateKeyPassword;
        init();
    }

    public ECCK1Key(Keypair keypair) {
        this.keyPair = keypair;
        init();
    }

    @Override
    public Key init() {
        if (null == keyPair) {
            super.initKeyPair();
        }
        signer = new EccK1KeypairV0(keyPair);
        return this;
    }

    /**
     * Creates a new signer on each call instead of returning the one held in signer.
     */
    @Override
    public EccK1KeypairV0 toSignerBase() {
        return new EccK1KeypairV0(keyPair);
    }
}
