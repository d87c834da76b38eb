package com.alipay.mychain.sdk.domain.transaction;

import java.io.Serializable;

/**
 * Replacement of the Mychain SDK's Extension, written for Chainstack from its callers: a keyed value carried by a
 * transaction.
 */
public class Extension implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int    key;
    private final byte[] value;

    public Extension(int key, byte[] value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public byte[] getValue() {
        return value;
    }
}
