/*
 * Enumerates the sixteen transaction kinds with their wire numbers 0 to 15, which TransactionModel
 * writes into RLP and JSON and maps back through forNumber.
 */
package com.alipay.chainstack.jbcc.mychainx.model.transaction;

/**
 * 交易类型, 取值与链 SDK 的交易类型编号一致
 */
public enum TransactionType {
    TX_DEPOSIT_DATA(0),
    TX_CREATE_ACCOUNT(1),
    TX_TRANSFER_BALANCE(2),
    TX_DEPLOY_CONTRACT(3),
    TX_CALL_CONTRACT(4),
    TX_UPDATE_CONTRACT(5),
    TX_FREEZE_ACCOUNT_CONTRACT(6),
    TX_UNFREEZE_ACCOUNT_CONTRACT(7),
    TX_RELATED_DEPOSIT_DATA(8),
    TX_ENCRYPTION_ENVELOP(9),
    TX_CONFIDENTIAL(10),
    TX_DEPOSIT_ENVELOP(11),
    TX_ISSUE_ASSETS(12),
    TX_REDEEM_ASSETS(13),
    TX_SET_CONTRACT_ACL(14),
    TX_GET_CONTRACT_ACL(15);

    private final int value;

    TransactionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @param value 交易类型编号
     * @return 对应的交易类型, 未知编号返回null
     */
    public static TransactionType forNumber(int value) {
        // Walks values() on each call; a number with no constant, such as 16 or -1, falls through
        // to null, so callers must handle a null result.
        for (TransactionType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
