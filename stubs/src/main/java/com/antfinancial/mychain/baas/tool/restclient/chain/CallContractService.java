package com.antfinancial.mychain.baas.tool.restclient.chain;

import com.antfinancial.mychain.rest.model.ReceiptDecoration;
import com.antfinancial.mychain.rest.v2.request.ApplicationReqInfo;

/**
 * Replacement of the BaaS REST client's CallContractService, written for Chainstack from its callers.
 */
public interface CallContractService {

    /**
     * sends a signed wasm contract transaction as a reliable transaction and waits for its receipt
     * @param bizid chain id
     * @param txRaw rlp of the signed transaction request
     * @param reqInfo application request info, its order id keys the transaction
     * @return receipt of the transaction
     * @throws Exception if the server refuses the transaction or no receipt comes
     */
    ReceiptDecoration wasmContractTx(String bizid, byte[] txRaw, ApplicationReqInfo reqInfo) throws Exception;
}
