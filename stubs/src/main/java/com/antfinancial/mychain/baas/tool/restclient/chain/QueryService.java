package com.antfinancial.mychain.baas.tool.restclient.chain;

import com.alipay.mychain.sdk.message.query.QueryContractResponse;

/**
 * Replacement of the BaaS REST client's QueryService, written for Chainstack from its callers.
 */
public interface QueryService {

    /**
     * queries a contract by its name
     * @param contractName contract name
     * @return the answer, unsuccessful when the contract does not exist
     * @throws Exception if the server can't be reached
     */
    QueryContractResponse queryContract(String contractName) throws Exception;
}
