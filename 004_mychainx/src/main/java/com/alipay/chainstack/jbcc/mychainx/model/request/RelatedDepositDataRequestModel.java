/*
 * Builds a related-deposit transaction whose payload is the flag's byte form followed by the
 * deposit data.
 */
package com.alipay.chainstack.jbcc.mychainx.model.request;

import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.mychain.sdk.utils.ByteUtils;

import org.apache.commons.lang3.ArrayUtils;

public class RelatedDepositDataRequestModel extends DepositDataRequestModel {
    private long flag;

    public long getFlag() {
        return this.flag;
    }

    public RelatedDepositDataRequestModel setFlag(long flag) {
        this.flag = flag;
        return this;
    }

    @Override
    public TransactionModel buildRawTx() {
        byte[] depositFlagVal = ByteUtils.longToBytes(flag);
        // ArrayUtils.addAll returns a copy of the flag bytes when data is null, so the payload
        // always holds at least the flag; flag defaults to 0.
        byte[] joinedArray = ArrayUtils.addAll(depositFlagVal, data);

        // The type and data set by the parent's buildRawTx are replaced below.
        TransactionModel transaction = super.buildRawTx();
        transaction.setTxType(TransactionType.TX_RELATED_DEPOSIT_DATA);
        transaction.setData(joinedArray);
        transaction.complete(getSigner());
        return transaction;
    }

}
