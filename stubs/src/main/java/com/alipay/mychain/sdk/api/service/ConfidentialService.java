package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;
import com.alipay.mychain.sdk.message.transaction.confidential.ConfidentialRequest;

/**
 * Replacement of the Mychain SDK's confidential service, written for Chainstack from its callers: sends a
 * confidential request (its sealed envelope, never the transaction key) to the node's TEE and waits for the receipt.
 *
 * @author chainstack
 */
public class ConfidentialService {

    private final MychainClient client;

    public ConfidentialService(MychainClient client) {
        this.client = client;
    }

    public TransactionReceiptResponse confidentialRequest(ConfidentialRequest request) {
        return (TransactionReceiptResponse) client.call("executeConfidential", request);
    }
}
