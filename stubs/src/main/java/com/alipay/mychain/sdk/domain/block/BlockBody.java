package com.alipay.mychain.sdk.domain.block;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;

/**
 * Replacement of the Mychain SDK's BlockBody, written for Chainstack from its callers: the transactions of a block
 * and their receipts, index for index.
 */
public class BlockBody implements Serializable {

    private static final long serialVersionUID = 1L;

    private byte[]                   consensusProof  = new byte[0];
    private List<Transaction>        transactionList = new ArrayList<>();
    private List<TransactionReceipt> receiptList     = new ArrayList<>();

    public byte[] getConsensusProof() {
        return consensusProof;
    }

    public List<Transaction> getTransactionList() {
        return transactionList;
    }

    public void setTransactionList(List<Transaction> transactionList) {
        this.transactionList = transactionList;
    }

    public List<TransactionReceipt> getReceiptList() {
        return receiptList;
    }

    public void setReceiptList(List<TransactionReceipt> receiptList) {
        this.receiptList = receiptList;
    }
}
