package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;

/**
 * Replacement of the Mychain SDK's transaction sending, written for Chainstack from its callers: sends a transaction
 * request that the caller already built and signed (also a local call) and waits for its receipt.
 *
 * @author chainstack
 */
public class TransactionService {

    private final MychainClient client;

    public TransactionService(MychainClient client) {
        this.client = client;
    }

    /**
     * @param request the request, sent in its RLP form (the node knows no subclass the caller may use)
     * @return the node's answer
     */
    public TransactionReceiptResponse sendTransaction(AbstractTransactionRequest request) {
        return (TransactionReceiptResponse) client.call("execute", (Object) request.toRlp());
    }
}
