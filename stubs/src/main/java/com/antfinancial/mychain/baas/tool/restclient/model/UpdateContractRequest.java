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

    public String getContractCode() {
        return contractCode;
    }

    public String getContractName() {
        return contractName;
    }

    public BigInteger getGas() {
        return gas;
    }

    public String getVmType() {
        return vmType;
    }

    public static class Builder {
        private final UpdateContractRequest request = new UpdateContractRequest();

        public Builder updateContractRaw(byte[] updateContractRaw) {
            request.updateContractRaw = updateContractRaw;
            return this;
        }

        public Builder contractCode(String contractCode) {
            request.contractCode = contractCode;
            return this;
        }

        public Builder contractName(String contractName) {
            request.contractName = contractName;
            return this;
        }

        public Builder gas(BigInteger gas) {
            request.gas = gas;
            return this;
        }

        public Builder vmType(String vmType) {
            request.vmType = vmType;
            return this;
        }

        public UpdateContractRequest build() {
            return request;
        }
    }
}
