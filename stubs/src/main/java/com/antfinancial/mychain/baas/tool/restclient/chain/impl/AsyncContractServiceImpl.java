package com.antfinancial.mychain.baas.tool.restclient.chain.impl;

import com.antfinancial.mychain.baas.tool.restclient.chain.CallContractService;
import com.antfinancial.mychain.baas.tool.restclient.model.Method;
import com.antfinancial.mychain.rest.model.ReceiptDecoration;
import com.antfinancial.mychain.rest.v2.request.ApplicationReqInfo;

/**
 * Replacement of the BaaS REST client's AsyncContractServiceImpl, written for Chainstack from its callers.
 */
public class AsyncContractServiceImpl extends AbstractReliableTxService implements CallContractService {

    @Override
    public ReceiptDecoration wasmContractTx(String bizid, byte[] txRaw, ApplicationReqInfo reqInfo) throws Exception {
        return sendReliableTx(bizid, txRaw, reqInfo, Method.ASYNCWASMCONTRACTTX);
    }
}
