package com.alipay.chainstack.ittest.mychain.config;

import java.util.List;

/**
 * an account of the test chain: an existing one (autoInit false) or one the admin creates (autoInit true)
 */
public class AccountConfig {

    private String          name;
    /**
     * 64 hex account id, used when the name is empty
     */
    private String          id;
    private boolean         autoInit;
    private List<KeyConfig> keys;
    private KeyConfig       recoverKey;
    /**
     * hex encoded encryption key
     */
    private String          encryptionKey;

    public String getName() {
        return name;
    }

    public AccountConfig setName(String name) {
        this.name = name;
        return this;
    }

    public String getId() {
        return id;
    }

    public AccountConfig setId(String id) {
        this.id = id;
        return this;
    }

    public boolean isAutoInit() {
        return autoInit;
    }

    public AccountConfig setAutoInit(boolean autoInit) {
        this.autoInit = autoInit;
        return this;
    }

    public List<KeyConfig> getKeys() {
        return keys;
    }

    public AccountConfig setKeys(List<KeyConfig> keys) {
        this.keys = keys;
        return this;
    }

    public KeyConfig getRecoverKey() {
        return recoverKey;
    }

    public AccountConfig setRecoverKey(KeyConfig recoverKey) {
        this.recoverKey = recoverKey;
        return this;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public AccountConfig setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
        return this;
    }
}
