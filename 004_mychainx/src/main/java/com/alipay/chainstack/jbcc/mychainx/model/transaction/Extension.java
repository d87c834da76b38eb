package com.alipay.chainstack.jbcc.mychainx.model.transaction;

import org.bouncycastle.util.encoders.Hex;

/**
 * 交易扩展信息, 一个键值对
 */
public class Extension {

    /**
     * 扩展的键
     */
    private int key;

    /**
     * 扩展的值
     */
    private byte[] value;

    public Extension() {
    }

    public Extension(int key, byte[] value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public Extension setKey(int key) {
        this.key = key;
        return this;
    }

    public byte[] getValue() {
        return value;
    }

    public Extension setValue(byte[] value) {
        this.value = value;
        return this;
    }

    @Override
    public String toString() {
        return "Extension{" + "key=" + key + ", value=" + (value == null ? null : Hex.toHexString(value)) + '}';
    }
}
