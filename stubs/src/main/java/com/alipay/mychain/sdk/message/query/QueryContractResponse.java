package com.alipay.mychain.sdk.message.query;

import com.alipay.mychain.sdk.domain.contract.Contract;
import com.alipay.mychain.sdk.message.Response;

/**
 * Replacement of the Mychain SDK's QueryContractResponse, written for Chainstack from its callers.
 */
public class QueryContractResponse extends Response {

    private static final long serialVersionUID = 1L;

    private Contract contract;

    public Contract getContract() {
        return contract;
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }
}
