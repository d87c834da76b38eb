package com.antfinancial.mychain.baas.tool.restclient.model;

import com.alipay.mychain.sdk.common.VMTypeEnum;

import java.math.BigInteger;

/**
 * Replacement of the BaaS REST client's DeployContractWithSignature, written for Chainstack from its callers:
 * a deploy transaction signed by the client (RLP of the request), sent as sign data.
 */
public class DeployContractWithSignature {

    private byte[] deployContractRaw;

    private String hash;

    private VMTypeEnum vmTypeEnum;

    private long timestamp;

    private BigInteger gas;

    public byte[] getDeployContractRaw() {
        return deployContractRaw;
    }

    public void setDeployContractRaw(byte[] deployContractRaw) {
        this.deployContractRaw = deployContractRaw;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public VMTypeEnum getVmTypeEnum() {
        return vmTypeEnum;
    }

    public void setVmTypeEnum(VMTypeEnum vmTypeEnum) {
        this.vmTypeEnum = vmTypeEnum;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public BigInteger getGas() {
        return gas;
    }

    public void setGas(BigInteger gas) {
        this.gas = gas;
    }
}
