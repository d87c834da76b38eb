package com.alipay.mychain.sdk.message.query;

import java.math.BigInteger;

import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.message.Response;

/**
 * Replacement of the Mychain SDK's QueryTransactionReceiptResponse, written for Chainstack from its callers.
 */
public class QueryTransactionReceiptResponse extends Response {

    private static final long serialVersionUID = 1L;

    private TransactionReceipt transactionReceipt;
    private BigInteger         blockNumber;
    private int                txIndex;

    public TransactionReceipt getTransactionReceipt() {
        return transactionReceipt;
    }

    public void setTransactionReceipt(TransactionReceipt transactionReceipt) {
        this.transactionReceipt = transactionReceipt;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
    }

    public int getTxIndex() {
        return txIndex;
    }

    public void setTxIndex(int txIndex) {
        this.txIndex = txIndex;
    }
}
