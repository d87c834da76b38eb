package com.antfinancial.mychain.baas.tool.restclient.chain.impl;

import com.antfinancial.mychain.baas.tool.restclient.chain.DepositService;
import com.antfinancial.mychain.baas.tool.restclient.model.Method;
import com.antfinancial.mychain.rest.model.ReceiptDecoration;
import com.antfinancial.mychain.rest.v2.request.ApplicationReqInfo;

/**
 * Replacement of the BaaS REST client's AsyncDepositServiceImp, written for Chainstack from its callers.
 */
public class AsyncDepositServiceImp extends AbstractReliableTxService implements DepositService {

    @Override
    public ReceiptDecoration depositTx(String bizid, byte[] txRaw, ApplicationReqInfo reqInfo) throws Exception {
        return sendReliableTx(bizid, txRaw, reqInfo, Method.ASYNCDEPOSITTX);
    }
}
