package com.alipay.mychain.sdk.crypto.signer;

import com.alipay.mychain.sdk.crypto.keypair.Keypair;

/**
 * Replacement of the Mychain SDK's SignerBase, written for Chainstack from its callers: signs, verifies and recovers
 * with one key pair.
 */
public abstract class SignerBase {

    protected final Keypair keypair;

    protected SignerBase(Keypair keypair) {
        if (keypair == null) {
            throw new IllegalArgumentException("key pair is null");
        }
        this.keypair = keypair;
    }

    /**
     * @param message the message
     * @return the signature of the message
     */
    public abstract byte[] sign(byte[] message);

    /**
     * @param signature a signature made by {@link #sign(byte[])}
     * @param message   the message
     * @return true when the signature is valid for this key
     */
    public abstract boolean verify(byte[] signature, byte[] message);

    /**
     * @param signature a signature made by {@link #sign(byte[])}
     * @param message   the message
     * @return the encoded public key (X.509 DER) that made the signature
     */
    public abstract byte[] recover(byte[] signature, byte[] message);
}
