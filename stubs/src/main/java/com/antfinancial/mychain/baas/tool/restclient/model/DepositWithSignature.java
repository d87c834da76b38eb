package com.antfinancial.mychain.baas.tool.restclient.model;

/**
 * Replacement of the BaaS REST client's DepositWithSignature, written for Chainstack from its callers:
 * a deposit transaction signed by the client (RLP of the request), sent as sign data.
 */
public class DepositWithSignature {

    private byte[] depositRaw;

    private String hash;

    private long timestamp;

    public byte[] getDepositRaw() {
        return depositRaw;
    }

    public void setDepositRaw(byte[] depositRaw) {
        this.depositRaw = depositRaw;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
