package com.antfinancial.mychain.baas.tool.restclient.model;

import java.math.BigInteger;

/**
 * Replacement of the BaaS REST client's UpdateContractRequest, written for Chainstack from its callers:
 * an update transaction signed by the client (RLP of the request) with the new code (base64), sent as sign data.
 */
public class UpdateContractRequest {

    private byte[] updateContractRaw;

    private String contractCode;

    private String contractName;

    private BigInteger gas;

    private String vmType;

    public static Builder builder() {
        return new Builder();
    }

    public byte[] getUpdateContractRaw() {
        return updateContractRaw;
    }

    public void setUpdateContractRaw(byte[] updateContractRaw) {
        this.updateContractRaw = updateContractRaw;
    }

    public String getContractCode() {
        return contractCode;
    }

    public void setContractCode(String contractCode) {
        this.contractCode = contractCode;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public BigInteger getGas() {
        return gas;
    }

    public void setGas(BigInteger gas) {
        this.gas = gas;
    }

    public String getVmType() {
        return vmType;
    }

    public void setVmType(String vmType) {
        this.vmType = vmType;
    }

    public static class Builder {
        private final UpdateContractRequest request = new UpdateContractRequest();

        public Builder updateContractRaw(byte[] updateContractRaw) {
            request.setUpdateContractRaw(updateContractRaw);
            return this;
        }

        public Builder contractCode(String contractCode) {
            request.setContractCode(contractCode);
            return this;
        }

        public Builder contractName(String contractName) {
            request.setContractName(contractName);
            return this;
        }

        public Builder gas(BigInteger gas) {
            request.setGas(gas);
            return this;
        }

        public Builder vmType(String vmType) {
            request.setVmType(vmType);
            return this;
        }

        public UpdateContractRequest build() {
            return request;
        }
    }
}
