package com.alipay.mychain.sdk.message.query;

import java.math.BigInteger;

import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.message.Response;

/**
 * Replacement of the Mychain SDK's QueryTransactionResponse, written for Chainstack from its callers.
 */
public class QueryTransactionResponse extends Response {

    private static final long serialVersionUID = 1L;

    private Transaction transaction;
    private BigInteger  blockNumber;
    private int         index;

    public Transaction getTransaction() {
        return transaction;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
