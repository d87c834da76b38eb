/*
 * Exposes the SDK request's transaction setter publicly, and complete() stamps the request's group
 * id onto the transaction, computing its hash only when empty; a transaction must be set before
 * complete() is called.
 */
package com.alipay.chainstack.providers.baasrest.model;

import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;

public class TransactionRequest extends AbstractTransactionRequest {

    @Override
    public void setTransaction(Transaction transaction) {
        super.setTransaction(transaction);
    }

    public TransactionRequest(MessageType msgType) {
        super(msgType);
    }

    public void complete() {
        super.getTransaction().setGroupId(getGroupId());
        // An existing hash is kept, so a repeat call does not recompute it.
        if (super.getTransaction().getHash().isEmpty()) {
            super.getTransaction().calcHash();
        }
    }
}
