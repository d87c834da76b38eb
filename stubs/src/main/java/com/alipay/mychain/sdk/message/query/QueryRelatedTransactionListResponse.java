package com.alipay.mychain.sdk.message.query;

import java.util.List;

import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.message.Response;

/**
 * Replacement of the Mychain SDK's answer to a related transaction query, written for Chainstack from its callers:
 * the related deposits of an account that match the query.
 */
public class QueryRelatedTransactionListResponse extends Response {

    private static final long serialVersionUID = 1L;

    private List<Transaction> transactionList;

    public List<Transaction> getTransactionList() {
        return transactionList;
    }

    public void setTransactionList(List<Transaction> transactionList) {
        this.transactionList = transactionList;
    }
}
