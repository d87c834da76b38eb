/*
 * Builds a freeze transaction with the operator as sender and the account to freeze as target. It
 * adds no payload of its own, only the freeze type on the base transaction, set before completing
 * it with the signer.
 */
package com.alipay.chainstack.jbcc.mychainx.model.request;

import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;

/**
 * 账户冻结请求
 *
 */
public class AccountFreezeRequestModel extends BaseTxRequestModel {

    /**
     * 账户冻结操作构造函数
     * 
     * @param operator 签名账户
     * @param id 冻结账户id
     */
    public AccountFreezeRequestModel(Identity operator, Identity id) {
        this.from = operator;
        this.to = id;
    }

    /**
     * 构建交易请求
     * 
     * @return 账户冻结交易数据结构
     */
    @Override
    public TransactionModel buildRawTx() {
        TransactionModel transaction = super.buildRawTx();
        transaction.setTxType(TransactionType.TX_FREEZE_ACCOUNT_CONTRACT);
        transaction.complete(getSigner());
        return transaction;
    }
}
