package com.antfinancial.mychain.baas.tool.restclient;

/**
 * Replacement of the BaaS REST client's RestClientProperties, written for Chainstack from its callers:
 * where the BaaS REST server is, who the client is (access id and the access secret key file used
 * for the handshake), which chain (bizid) and the default account.
 */
public class RestClientProperties {

    /** read key files from the file system (true) or from the class path (false) */
    private boolean readFileFromExt;

    private String defaultAccountKey;

    private String accessSecret;

    private String kmsId;

    private String bizid;

    private String cipherSuit;

    private String restUrl;

    private String accessId;

    private String defaultAccount;

    private String defaultAccountPwd;

    private String tenantid;

    public boolean isReadFileFromExt() {
        return readFileFromExt;
    }

    public void setReadFileFromExt(boolean readFileFromExt) {
        this.readFileFromExt = readFileFromExt;
    }

    public String getDefaultAccountKey() {
        return defaultAccountKey;
    }

    public void setDefaultAccountKey(String defaultAccountKey) {
        this.defaultAccountKey = defaultAccountKey;
    }

    public String getAccessSecret() {
        return accessSecret;
    }

    public void setAccessSecret(String accessSecret) {
        this.accessSecret = accessSecret;
    }

    public void setKmsId(String kmsId) {
        this.kmsId = kmsId;
    }

    public String getBizid() {
        return bizid;
    }

    public void setBizid(String bizid) {
        this.bizid = bizid;
    }

    public void setCipherSuit(String cipherSuit) {
        this.cipherSuit = cipherSuit;
    }

    public String getRestUrl() {
        return restUrl;
    }

    public void setRestUrl(String restUrl) {
        this.restUrl = restUrl;
    }

    public String getAccessId() {
        return accessId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public String getDefaultAccount() {
        return defaultAccount;
    }

    public void setDefaultAccount(String defaultAccount) {
        this.defaultAccount = defaultAccount;
    }

    public String getDefaultAccountPwd() {
        return defaultAccountPwd;
    }

    public void setDefaultAccountPwd(String defaultAccountPwd) {
        this.defaultAccountPwd = defaultAccountPwd;
    }

    public String getTenantid() {
        return tenantid;
    }

    public void setTenantid(String tenantid) {
        this.tenantid = tenantid;
    }
}
