package com.antfinancial.mychain.baas.tool.restclient.model;

import com.alipay.mychain.sdk.common.VMTypeEnum;

import java.math.BigInteger;

/**
 * Replacement of the BaaS REST client's CallContractRequestWithSignature, written for Chainstack from its callers:
 * a contract call signed by the client (RLP of the request), on chain or local, sent as sign data.
 */
public class CallContractRequestWithSignature {

    private byte[] callContractRaw;

    private boolean isLocalTransaction;

    private BigInteger blockNumber;

    private String hash;

    private VMTypeEnum vmTypeEnum;

    private long timestamp;

    private BigInteger gas;

    public byte[] getCallContractRaw() {
        return callContractRaw;
    }

    public void setCallContractRaw(byte[] callContractRaw) {
        this.callContractRaw = callContractRaw;
    }

    public boolean getIsLocalTransaction() {
        return isLocalTransaction;
    }

    public void setIsLocalTransaction(boolean isLocalTransaction) {
        this.isLocalTransaction = isLocalTransaction;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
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
