/*
 * Builds an unfreeze transaction with the operator as sender and the account to unfreeze as
 * target. It adds no payload beyond the base transaction, only the unfreeze type, which is set
 * before completion with the signer.
 */
package com.alipay.chainstack.jbcc.mychainx.model.request;

import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;

/**
 * 账户解冻结的请求模型
 *
 */
public class AccountUnfreezeRequestModel extends BaseTxRequestModel {

    /**
     * 解冻账户操作构造函数
     * 
     * @param operator 签名账户
     * @param id 解冻账户id
     */
    public AccountUnfreezeRequestModel(Identity operator, Identity id) {
        this.from = operator;
        this.to = id;
    }

    /**
     * 构建交易请求
     * 
     * @return 账户解冻交易数据结构
     */
    @Override
    public TransactionModel buildRawTx() {
        TransactionModel transaction = super.buildRawTx();
        transaction.setTxType(TransactionType.TX_UNFREEZE_ACCOUNT_CONTRACT);
        transaction.complete(getSigner());
        return transaction;
    }
}
