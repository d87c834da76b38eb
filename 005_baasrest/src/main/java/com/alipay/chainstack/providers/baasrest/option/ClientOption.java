/*
 * Holds the connection settings for a BaaS REST client as a fluent builder whose setters return
 * the same instance, and converts them into the REST client library's RestClientProperties.
 * Callers fill the fields, then call toRestClientConfig once both path fields are set. The
 * conversion strips a classpath: prefix from the key and secret paths, supplies a default cipher,
 * and copies the other values across unchanged.
 */
package com.alipay.chainstack.providers.baasrest.option;

import com.alipay.chainstack.providers.baasrest.constants.BaaSRestCipher;
import com.antfinancial.mychain.baas.tool.restclient.RestClientProperties;

public class ClientOption {

    /**
     * Copied into the properties' bizid field by toRestClientConfig.
     */
    private String chainId;

    /**
     * May stay null; the conversion then uses the ec cipher name.
     */
    private BaaSRestCipher cipher;

    private String restUrl;

    private String tenantId;

    private String accessId;

    private String kmsId;

    /**
     * Either a classpath: resource or a file-system path; must be non-null before
     * toRestClientConfig, which calls startsWith on it.
     */
    private String accessSecretPath;

    private String defaultAccount;

    /**
     * Same rules as accessSecretPath; the prefix is stripped before the value is handed on.
     */
    private String defaultAccountKeyPath;

    private String defaultAccountKeyPassword;

    public String getKmsId() {
        return kmsId;
    }

    public ClientOption setKmsId(String kmsId) {
        this.kmsId = kmsId;
        return this;
    }

    public String getChainId() {
        return chainId;
    }

    public ClientOption setChainId(String chainId) {
        this.chainId = chainId;
        return this;
    }

    public BaaSRestCipher getCipher() {
        return cipher;
    }

    public ClientOption setCipher(BaaSRestCipher cipher) {
        this.cipher = cipher;
        return this;
    }

    public String getRestUrl() {
        return restUrl;
    }

    public ClientOption setRestUrl(String restUrl) {
        this.restUrl = restUrl;
        return this;
    }

    public String getTenantId() {
        return tenantId;
    }

    public ClientOption setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public String getAccessId() {
        return accessId;
    }

    public ClientOption setAccessId(String accessId) {
        this.accessId = accessId;
        return this;
    }

    public String getAccessSecretPath() {
        return accessSecretPath;
    }

    public ClientOption setAccessSecretPath(String accessSecretPath) {
        this.accessSecretPath = accessSecretPath;
        return this;
    }

    public String getDefaultAccount() {
        return defaultAccount;
    }

    public ClientOption setDefaultAccount(String defaultAccount) {
        this.defaultAccount = defaultAccount;
        return this;
    }

    public String getDefaultAccountKeyPath() {
        return defaultAccountKeyPath;
    }

    public ClientOption setDefaultAccountKeyPath(String defaultAccountKeyPath) {
        this.defaultAccountKeyPath = defaultAccountKeyPath;
        return this;
    }

    public String getDefaultAccountKeyPassword() {
        return defaultAccountKeyPassword;
    }

    public ClientOption setDefaultAccountKeyPassword(String defaultAccountKeyPassword) {
        this.defaultAccountKeyPassword = defaultAccountKeyPassword;
        return this;
    }

    /**
     * Builds a new properties object on each call from the current fields. Fields other than the
     * two paths pass through as they are, so a null field is copied as null.
     */
    public RestClientProperties toRestClientConfig(){
        RestClientProperties restClientProperties = new RestClientProperties();
        // any path without the classpath: prefix is read from the file system
        if (!this.defaultAccountKeyPath.startsWith("classpath:") || !this.accessSecretPath.startsWith("classpath:")) {
            restClientProperties.setReadFileFromExt(true);
        }
        if (this.defaultAccountKeyPath.startsWith("classpath:")) {
            restClientProperties.setDefaultAccountKey(this.defaultAccountKeyPath.substring("classpath:".length()));
        } else {
            restClientProperties.setDefaultAccountKey(this.defaultAccountKeyPath);
        }
        if (this.accessSecretPath.startsWith("classpath:")) {
            restClientProperties.setAccessSecret(this.accessSecretPath.substring("classpath:".length()));
        } else {
            restClientProperties.setAccessSecret(this.accessSecretPath);
        }
        restClientProperties.setKmsId(this.kmsId);
        restClientProperties.setBizid(this.chainId);
        // The enum's name() supplies the cipher-suite string, or ec when no cipher was chosen.
        restClientProperties.setCipherSuit(this.cipher == null ? BaaSRestCipher.ec.name() : this.cipher.name());
        restClientProperties.setRestUrl(this.restUrl);
        restClientProperties.setAccessId(this.accessId);
        restClientProperties.setDefaultAccount(this.defaultAccount);
        restClientProperties.setDefaultAccountPwd(this.defaultAccountKeyPassword);
        restClientProperties.setTenantid(this.tenantId);
        return restClientProperties;
    }

    @Override
    public String toString() {
        // Prints every field for logging but replaces a non-null key password with asterisks; the
        // secret and key paths are printed in full.
        return "ClientOption{" +
                "chainId='" + chainId + '\'' +
                ", cipher=" + cipher +
                ", restUrl='" + restUrl + '\'' +
                ", tenantId='" + tenantId + '\'' +
                ", accessId='" + accessId + '\'' +
                ", accessSecretPath='" + accessSecretPath + '\'' +
                ", defaultAccount='" + defaultAccount + '\'' +
                ", defaultAccountKeyPath='" + defaultAccountKeyPath + '\'' +
                ", defaultAccountKeyPassword=" + (defaultAccountKeyPassword == null ? null : "'******'") +
                '}';
    }
}
