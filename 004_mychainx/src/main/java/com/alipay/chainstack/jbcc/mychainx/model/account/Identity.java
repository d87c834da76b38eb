/*
 * Identity value built on the SDK Hash type and compared by its byte content.
 */
package com.alipay.chainstack.jbcc.mychainx.model.account;

import com.alipay.mychain.sdk.crypto.hash.Hash;

import java.util.Arrays;

public class Identity extends Hash {
    public Identity() {
    }

    public Identity(byte[] data) {
        super(data);
    }

    public Identity(Hash hash) {
        super(hash);
    }


    public Identity(String hexStrValue) {
        super(hexStrValue);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only Identity instances, including subclasses, can be equal here, so a plain Hash with
        // the same bytes is not. hashCode delegates to Hash.
        if (!(o instanceof Identity)) return false;
        Hash hash = (Hash) o;
        return Arrays.equals(this.getData(), hash.getData());
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
