/*
 * Builds a data-deposit transaction whose payload is the data bytes as given, under the deposit
 * type, completed with the signer; the related-deposit request extends it and reads data directly.
 */
package com.alipay.chainstack.jbcc.mychainx.model.request;

import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;

public class DepositDataRequestModel extends BaseTxRequestModel {

    protected byte[] data;

    public byte[] getData() {
        return data;
    }

    public DepositDataRequestModel setData(byte[] data) {
        this.data = data;
        return this;
    }

    @Override
    public TransactionModel buildRawTx() {
        TransactionModel transaction = super.buildRawTx();
        transaction.setTxType(TransactionType.TX_DEPOSIT_DATA);
        transaction.setData(data);
        transaction.complete(getSigner());
        return transaction;
    }

}
