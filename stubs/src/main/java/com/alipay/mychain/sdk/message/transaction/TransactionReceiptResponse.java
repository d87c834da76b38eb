package com.alipay.mychain.sdk.message.transaction;

import java.math.BigInteger;

import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.message.Response;

/**
 * Replacement of the Mychain SDK's TransactionReceiptResponse, written for Chainstack from its callers: the answer
 * to a transaction request, with its receipt and where it landed.
 */
public class TransactionReceiptResponse extends Response {

    private static final long serialVersionUID = 1L;

    private TransactionReceipt transactionReceipt;
    private BigInteger         blockNumber;
    private int                txIndex;
    private String             traceId;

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

    public String getTraceId() {
        return traceId;
    }
}
