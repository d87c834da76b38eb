/*
 * Each query forwards to MychainClient.call under a fixed method name and casts the returned
 * object to its response type, so a reply of another type throws ClassCastException. Hash and
 * Identity arguments are rebuilt from getValue() before sending, and any query made before init or
 * after shutDown throws IllegalStateException.
 */
package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.message.query.QueryAccountResponse;
import com.alipay.mychain.sdk.message.query.QueryBlockHeaderResponse;
import com.alipay.mychain.sdk.message.query.QueryBlockResponse;
import com.alipay.mychain.sdk.message.query.QueryContractResponse;
import com.alipay.mychain.sdk.message.query.QueryRelatedTransactionListResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionReceiptResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionResponse;

import java.math.BigInteger;

/**
 * Replacement of the Mychain SDK's query service, written for Chainstack from its callers: the chain queries
 * MychainxChainProvider makes, answered by the node.
 *
 * @author chainstack
 */
public class QueryService {

    private final MychainClient client;

    public QueryService(MychainClient client) {
        this.client = client;
    }

    public QueryBlockResponse queryLastBlock() {
        return (QueryBlockResponse) client.call("queryLastBlock");
    }

    public QueryBlockHeaderResponse queryLastBlockHeader() {
        return (QueryBlockHeaderResponse) client.call("queryLastBlockHeader");
    }

    public QueryBlockResponse queryBlock(BigInteger blockNumber) {
        return (QueryBlockResponse) client.call("queryBlockByNumber", blockNumber);
    }

    public QueryBlockResponse queryBlock(Hash blockHash) {
        return (QueryBlockResponse) client.call("queryBlockByHash", new Hash(blockHash.getValue()));
    }

    public QueryTransactionResponse queryTransaction(Hash txHash) {
        return (QueryTransactionResponse) client.call("queryTransaction", new Hash(txHash.getValue()));
    }

    public QueryTransactionReceiptResponse queryTransactionReceipt(Hash txHash) {
        return (QueryTransactionReceiptResponse) client.call("queryTransactionReceipt", new Hash(txHash.getValue()));
    }

    public QueryAccountResponse queryAccount(Identity id) {
        return (QueryAccountResponse) client.call("queryAccount", new Identity(id.getValue()));
    }

    public QueryContractResponse queryContract(Identity id) {
        return (QueryContractResponse) client.call("queryContract", new Identity(id.getValue()));
    }

    /**
     * @param id        the account
     * @param condition the flag of its related deposits
     * @param limit     how many at most
     * @param order     0 for the oldest first, else the newest first
     */
    public QueryRelatedTransactionListResponse queryRelatedTransactionList(Identity id, long condition, long limit,
                                                                           long order) {
        return (QueryRelatedTransactionListResponse) client.call("queryRelatedTransactionList",
                new Identity(id.getValue()), condition, limit, order);
    }
}
