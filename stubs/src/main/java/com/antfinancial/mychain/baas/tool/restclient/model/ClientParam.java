package com.antfinancial.mychain.baas.tool.restclient.model;

/**
 * Replacement of the BaaS REST client's ClientParam, written for Chainstack from its callers:
 * the hash and the sign data (JSON) a chain call sends.
 */
public class ClientParam {

    private String hash;

    private String signData;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }
}
