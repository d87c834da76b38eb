package com.alipay.mychain.sdk.domain.transaction;

/**
 * Replacement of the Mychain SDK's TransactionType, written for Chainstack from its callers: the kinds of
 * transaction and their numbers (the replacement's own numbering).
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
     * @return the type with the number, or null
     */
    public static TransactionType forNumber(int value) {
        for (TransactionType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
