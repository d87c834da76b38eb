package com.alipay.mychain.sdk.crypto.keypair;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Replacement of the Mychain SDK's Keypair, written for Chainstack from its callers.
 * Holds the key type and the JCA keys; the private key is null for a public key loaded alone.
 * The encoded public key (also its id) is the X.509 SubjectPublicKeyInfo DER.
 */
public class Keypair {

    private final KeyTypeEnum type;
    private final PrivateKey  privateKey;
    private final PublicKey   publicKey;

    public Keypair(KeyTypeEnum type, PrivateKey privateKey, PublicKey publicKey) {
        this.type = type;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public KeyTypeEnum getType() {
        return type;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * @return the X.509 SubjectPublicKeyInfo DER of the public key
     */
    public byte[] getPubkeyEncoded() {
        return publicKey.getEncoded();
    }

    /**
     * @return the id of the public key as chain auth maps hold it: the same bytes as {@link #getPubkeyEncoded()}
     */
    public byte[] getPubkeyId() {
        return getPubkeyEncoded();
    }
}
