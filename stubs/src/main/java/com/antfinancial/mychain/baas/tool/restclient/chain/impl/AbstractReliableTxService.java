package com.antfinancial.mychain.baas.tool.restclient.chain.impl;

import com.alibaba.fastjson.JSON;
import com.antfinancial.mychain.baas.tool.restclient.RestClient;
import com.antfinancial.mychain.baas.tool.restclient.model.Method;
import com.antfinancial.mychain.baas.tool.restclient.response.BaseResp;
import com.antfinancial.mychain.rest.model.ReceiptDecoration;
import com.antfinancial.mychain.rest.v2.request.ApplicationReqInfo;

/**
 * Replacement of the BaaS REST client's reliable transaction sending, written for Chainstack from its callers:
 * sends the transaction with its order id, then queries its receipt.
 */
public abstract class AbstractReliableTxService {

    private RestClient restClient;

    public void setRestClient(RestClient restClient) {
        this.restClient = restClient;
    }

    protected ReceiptDecoration sendReliableTx(String bizid, byte[] txRaw, ApplicationReqInfo reqInfo, Method method) throws Exception {
        BaseResp resp = restClient.chainCallForBiz(bizid, reqInfo.getOrderId(), txRaw, method);
        if (!resp.isSuccess()) {
            throw new Exception(String.format("reliable tx of order %s refused, code: %s, error: %s",
                    reqInfo.getOrderId(), resp.getCode(), resp.getData()));
        }
        String txHash = resp.getData();
        resp = restClient.multipleQueryReceipt(bizid, txHash);
        if (!resp.isSuccess()) {
            throw new Exception(String.format("no receipt of tx %s, code: %s, error: %s", txHash, resp.getCode(), resp.getData()));
        }
        return JSON.parseObject(resp.getData(), ReceiptDecoration.class);
    }
}
