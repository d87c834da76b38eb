package com.alipay.mychain.sdk.domain.contract;

import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.account.Account;

/**
 * Replacement of the Mychain SDK's Contract, written for Chainstack from its callers: a contract account and its code.
 */
public class Contract extends Account {

    private static final long serialVersionUID = 1L;

    private Hash   storageRoot = new Hash();
    private Hash   codeHash    = new Hash();
    private byte[] code        = new byte[0];

    public Hash getStorageRoot() {
        return storageRoot;
    }

    public void setStorageRoot(Hash storageRoot) {
        this.storageRoot = storageRoot;
    }

    public Hash getCodeHash() {
        return codeHash;
    }

    public void setCodeHash(Hash codeHash) {
        this.codeHash = codeHash;
    }

    public byte[] getCode() {
        return code;
    }

    public void setCode(byte[] code) {
        this.code = code;
    }
}
