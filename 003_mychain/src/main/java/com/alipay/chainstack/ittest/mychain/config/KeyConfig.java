package com.alipay.chainstack.ittest.mychain.config;

import com.alipay.chainstack.jbcc.mychainx.util.KeyUtils;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;

/**
 * an account key: a PKCS#8 PEM private key resource, its password and its weight
 */
public class KeyConfig {

    private String  privateKey;
    private String  password;
    private Integer weight = 100;

    /**
     * @return the key pair loaded from the private key resource
     */
    public Keypair toKeypair() {
        return KeyUtils.loadKey(privateKey, password).getKeyPair();
    }

    public KeyConfig setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
        return this;
    }

    public KeyConfig setPassword(String password) {
        this.password = password;
        return this;
    }

    public Integer getWeight() {
        return weight;
    }

    public KeyConfig setWeight(Integer weight) {
        this.weight = weight;
        return this;
    }
}
