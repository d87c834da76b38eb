package com.alipay.mychain.sdk.domain.account;

import com.alipay.mychain.sdk.crypto.hash.Hash;

/**
 * Replacement of the Mychain SDK's Identity, written for Chainstack from its callers: the 32-byte id of an account
 * or contract.
 */
public class Identity extends Hash {

    private static final long serialVersionUID = 1L;

    public Identity(byte[] value) {
        super(value);
    }

    public Identity(String hex) {
        super(hex);
    }
}
