package com.alipay.mychain.sdk.crypto.hash;

import java.io.Serializable;
import java.util.Arrays;

import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Replacement of the Mychain SDK's Hash, written for Chainstack from its callers.
 * A 32-byte value compared by content; a new Hash is 32 zero bytes and counts as empty.
 */
public class Hash implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final int LENGTH = 32;

    private byte[] value;

    public Hash() {
        this.value = new byte[LENGTH];
    }

    public Hash(byte[] value) {
        this.value = value == null ? new byte[LENGTH] : value.clone();
    }

    public Hash(Hash hash) {
        this(hash == null ? null : hash.getValue());
    }

    /**
     * @param hex the value in hex, with or without 0x
     */
    public Hash(String hex) {
        this(ByteUtils.hexStringToBytes(hex));
    }

    public byte[] getValue() {
        return value;
    }

    public byte[] getData() {
        return value;
    }

    /**
     * @return the value in lower-case hex, without 0x
     */
    public String hexStrValue() {
        return ByteUtils.toHexString(value);
    }

    /**
     * @return true when the value has no bytes or only zero bytes
     */
    public boolean isEmpty() {
        for (byte b : value) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Hash)) {
            return false;
        }
        return Arrays.equals(value, ((Hash) o).value);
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
