/*
 * Signs a message once with each of its keys, in list order.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.account;

import com.alipay.chainstack.jbcc.mychainx.domain.key.Key;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 交易签名器: 持有一个或多个密钥, 每个密钥对交易hash签一个名
 */
public class Signer {

    /**
     * 签名密钥列表
     */
    private List<Key> keys = new ArrayList<>();

    public Signer() {
    }

    public Signer(List<Key> keys) {
        setKeys(keys);
    }

    public Signer(Key... keys) {
        this(keys == null ? null : Arrays.asList(keys));
    }

    public List<Key> getKeys() {
        return keys;
    }

    public Signer setKeys(List<Key> keys) {
        // The setter stores a copy of the list, so later changes to the caller's list do not reach
        // the signer; null becomes an empty list.
        this.keys = keys == null ? new ArrayList<>() : new ArrayList<>(keys);
        return this;
    }

    /**
     * 用每个密钥签名
     *
     * @param message 待签名数据(交易hash)
     * @return 签名列表, 与密钥顺序一致
     */
    public List<byte[]> sign(byte[] message) {
        // With no keys, this returns an empty list.
        List<byte[]> signatures = new ArrayList<>(keys.size());
        for (Key key : keys) {
            signatures.add(key.sign(message));
        }
        return signatures;
    }
}
