/*
 * Holds one transaction extension as an integer key and a byte value, both fixed at construction;
 * the array is kept as passed, not copied.
 */
package com.alipay.chainstack.jbcc.mychainx.model.transaction;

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
