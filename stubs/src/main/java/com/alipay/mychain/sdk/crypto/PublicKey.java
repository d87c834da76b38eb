package com.alipay.mychain.sdk.crypto;

import java.io.Serializable;
import java.util.Arrays;

import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Replacement of the Mychain SDK's PublicKey, written for Chainstack from its callers: the encoded public key of an
 * account (X.509 DER, see {@link Keypair#getPubkeyEncoded()}), compared by content.
 */
public class PublicKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private byte[] value;

    public PublicKey() {
        this.value = new byte[0];
    }

    public PublicKey(byte[] value) {
        this.value = value == null ? new byte[0] : value.clone();
    }

    /**
     * @param hex the encoded key in hex, with or without 0x
     */
    public PublicKey(String hex) {
        this(ByteUtils.hexStringToBytes(hex));
    }

    public PublicKey(Keypair keypair) {
        this(keypair.getPubkeyEncoded());
    }

    public byte[] getValue() {
        return value;
    }

    public String hexStrValue() {
        return ByteUtils.toHexString(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof PublicKey && Arrays.equals(value, ((PublicKey) o).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        return hexStrValue();
    }
}
