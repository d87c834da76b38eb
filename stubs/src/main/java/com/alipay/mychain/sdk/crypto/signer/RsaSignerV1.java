package com.alipay.mychain.sdk.crypto.signer;

import java.security.GeneralSecurityException;
import java.security.Signature;

import com.alipay.mychain.sdk.crypto.keypair.Keypair;

/**
 * Replacement of the Mychain SDK's RsaSignerV1, written for Chainstack from its callers: SHA256withRSA (PKCS#1 v1.5).
 * RSA signatures do not recover the key.
 */
public class RsaSignerV1 extends SignerBase {

    public RsaSignerV1(Keypair keypair) {
        super(keypair);
    }

    @Override
    public byte[] sign(byte[] message) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keypair.getPrivateKey());
            signature.update(message);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("rsa sign failed", e);
        }
    }

    @Override
    public boolean verify(byte[] sig, byte[] message) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(keypair.getPublicKey());
            signature.update(message);
            return signature.verify(sig);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    @Override
    public byte[] recover(byte[] signature, byte[] message) {
        throw new UnsupportedOperationException("rsa signatures do not recover the public key");
    }
}
