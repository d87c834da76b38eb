/*
 * Holds the transaction, its receipt and the block that contains it, gathered for one test
 * transaction; its setters return this so they can be chained.
 */
package com.alipay.chainstack.ittest.mychain.collector;

import com.alipay.chainstack.jbcc.mychainx.model.block.BlockModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;

public class TestResult {

    /**
     * Set by TestResultCollector from a query on the transaction hash.
     */
    private TransactionModel transactionModel;
    private ReceiptModel     receiptModel;
    /**
     * The block at the transaction's block number.
     */
    private BlockModel       blockModel;

    public ReceiptModel getReceiptModel() {
        return receiptModel;
    }

    public TestResult setReceiptModel(ReceiptModel receiptModel) {
        this.receiptModel = receiptModel;
        return this;
    }

    public TransactionModel getTransactionModel() {
        return transactionModel;
    }

    public TestResult setTransactionModel(TransactionModel transactionModel) {
        this.transactionModel = transactionModel;
        return this;
    }

    public BlockModel getBlockModel() {
        return blockModel;
    }

    public TestResult setBlockModel(BlockModel blockModel) {
        this.blockModel = blockModel;
        return this;
    }
}
