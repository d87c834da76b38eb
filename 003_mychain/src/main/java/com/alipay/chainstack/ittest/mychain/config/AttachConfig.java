/*
 * Holds the connection settings of an existing mychain network and turns them into the mychainx
 * provider's ClientOption through toClientOption. The fields are filled through the fluent
 * setters, which return this so that calls can be chained, and no getters are shown, so
 * toClientOption is the only reader of the fields.
 */
package com.alipay.chainstack.ittest.mychain.config;

import com.alipay.chainstack.providers.mychainx.option.ClientOption;

import java.util.List;

/**
 * connection of an existing mychain network, the file paths are read as resources
 */
public class AttachConfig {

    private List<String> hosts;
    private String       sslKeyPath;
    private String       keyPassword;
    private String       certPath;
    private String       caCertPath;
    private String       trustStorePath;
    private String       trustStorePassword;
    private String       networkType;
    private String       codecType;
    private String       subnetId;
    private List<String> envelopeSealKeyPaths;

    /**
     * @return the mychainx provider option of this connection
     */
    public ClientOption toClientOption() {
        // Hosts, key, certificate, trust store path, seal key paths and subnet id are passed
        // through as they are, even when null.
        ClientOption option = new ClientOption().setHosts(hosts).setSslKeyPath(sslKeyPath).setKeyPassword(keyPassword)
                .setCertPath(certPath).setCaCertPath(caCertPath).setTrustStorePath(trustStorePath)
                .setEnvelopeSealKeyPaths(envelopeSealKeyPaths).setSubnetId(subnetId);
        // The trust store password is set only when given, so a null here leaves the password that
        // ClientOption holds by default.
        if (trustStorePassword != null) {
            option.setTrustStorePassword(trustStorePassword);
        }
        // The same rule applies to the network type: a null keeps the option's own value.
        if (networkType != null) {
            option.setNetworkType(networkType);
        }
        // The codec type also keeps ClientOption's value unless one was configured.
        if (codecType != null) {
            option.setCodecType(codecType);
        }
        return option;
    }

    public AttachConfig setHosts(List<String> hosts) {
        this.hosts = hosts;
        return this;
    }

    public AttachConfig setSslKeyPath(String sslKeyPath) {
        this.sslKeyPath = sslKeyPath;
        return this;
    }

    public AttachConfig setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
        return this;
    }

    public AttachConfig setCertPath(String certPath) {
        this.certPath = certPath;
        return this;
    }

    public AttachConfig setCaCertPath(String caCertPath) {
        this.caCertPath = caCertPath;
        return this;
    }

    public AttachConfig setTrustStorePath(String trustStorePath) {
        this.trustStorePath = trustStorePath;
        return this;
    }

    public AttachConfig setTrustStorePassword(String trustStorePassword) {
        this.trustStorePassword = trustStorePassword;
        return this;
    }

    public AttachConfig setNetworkType(String networkType) {
        this.networkType = networkType;
        return this;
    }

    public AttachConfig setCodecType(String codecType) {
        this.codecType = codecType;
        return this;
    }

    public AttachConfig setSubnetId(String subnetId) {
        this.subnetId = subnetId;
        return this;
    }

    public AttachConfig setEnvelopeSealKeyPaths(List<String> envelopeSealKeyPaths) {
        this.envelopeSealKeyPaths = envelopeSealKeyPaths;
        return this;
    }
}
