/*
 * Carries the outcome of sending a transaction: the traceable response fields it inherits plus the
 * receipt model. The receipt is set through a setter that returns this, so calls can be chained.
 */
package com.alipay.chainstack.jbcc.mychainx.model.response;

import com.alipay.chainstack.commons.jbcc.commons.model.TraceableTxResponse;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;

/**
 * 交易发送的响应
 */
public class TransactionResponse extends TraceableTxResponse {

    /**
     * 交易回执
     */
    private ReceiptModel receiptModel;

    public ReceiptModel getReceiptModel() {
        return receiptModel;
    }

    public TransactionResponse setReceiptModel(ReceiptModel receiptModel) {
        this.receiptModel = receiptModel;
        return this;
    }
}
