package com.alipay.chainstack.ittest.mychain.config;

import java.util.List;

/**
 * test chain configuration, read from a json resource by TestBlockChain.attach(String)
 * <pre>
 * {"version": "latest", "admin": "Administrator",
 *  "attachConfig": {"hosts": ["127.0.0.1:18130"], "sslKeyPath": "...", "keyPassword": "...", "certPath": "...", "caCertPath": "..."},
 *  "accounts": [{"name": "Administrator", "keys": [{"privateKey": "path/to/key.pem", "password": "...", "weight": 100}]}]}
 * </pre>
 */
public class TestConfig {

    /**
     * docker image version of the container chain
     */
    private String version;

    /**
     * admin account name or 64 hex id
     */
    private String admin;

    /**
     * connection of the chain to attach to
     */
    private AttachConfig attachConfig;

    private List<AccountConfig> accounts;

    public String getVersion() {
        return version;
    }

    public TestConfig setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getAdmin() {
        return admin;
    }

    public TestConfig setAdmin(String admin) {
        this.admin = admin;
        return this;
    }

    public AttachConfig getAttachConfig() {
        return attachConfig;
    }

    public TestConfig setAttachConfig(AttachConfig attachConfig) {
        this.attachConfig = attachConfig;
        return this;
    }

    public List<AccountConfig> getAccounts() {
        return accounts;
    }

    public TestConfig setAccounts(List<AccountConfig> accounts) {
        this.accounts = accounts;
        return this;
    }
}
