package com.alipay.mychain.sdk.message;

/**
 * Replacement of the Mychain SDK's MessageType, written for Chainstack from its callers: the kinds of request and
 * response exchanged with a node, with the replacement's own numbers.
 */
public enum MessageType {
    MSG_TYPE_INVALID(0),

    MSG_TYPE_TX_REQ_NATIVE_DEPOSIT_DATA(1),
    MSG_TYPE_TX_REQ_RELATED_DEPOSIT_DATA(2),
    MSG_TYPE_TX_REQ_ACCOUNT_CREATE(3),
    MSG_TYPE_TX_REQ_CONTRACT_DEPLOY(4),
    MSG_TYPE_TX_REQ_CONTRACT_CALL(5),
    MSG_TYPE_TX_REQ_CONTRACT_UPDATE(6),
    MSG_TYPE_TX_REQ_FREEZE_ACCOUNT(7),
    MSG_TYPE_TX_REQ_UNFREEZE_ACCOUNT(8),
    MSG_TYPE_TX_REQ_ENCRYPTION_ENVELOPE(9),
    MSG_TYPE_TX_REQ_TRANS_BALANCE(10),
    MSG_TYPE_TX_REQ_CONFIDENTIAL_TX(11),
    MSG_TYPE_TX_REQ_DEPOSIT_ENVELOPE(12),
    MSG_TYPE_TX_REQ_ASSETS_ISSUE(13),
    MSG_TYPE_TX_REQ_ASSETS_REDEEM(14),
    MSG_TYPE_TX_REQ_SET_CONTRACT_ACL(15),
    MSG_TYPE_TX_REQ_GET_CONTRACT_ACL(16),
    MSG_TYPE_TX_REQ_LOCAL(17),

    MSG_TYPE_TX_RESP_ACCOUNT_CREATE(101),
    MSG_TYPE_TX_RESP_FREEZE_ACCOUNT(102),
    MSG_TYPE_TX_RESP_UNFREEZE_ACCOUNT(103),
    MSG_TYPE_TX_RESP_CONFIDENTIAL_TX(104),
    MSG_TYPE_TX_RESP_CONTRACT_CALL(105),
    MSG_TYPE_TX_RESP_CONTRACT_UPDATE(106),
    MSG_TYPE_TX_RESP_CONTRACT_DEPLOY(107),
    MSG_TYPE_TX_RESP_NATIVE_DEPOSIT_DATA(108),
    MSG_TYPE_TX_RESP_RELATED_DEPOSIT_DATA(109),
    MSG_TYPE_TX_RESP_SET_CONTRACT_ACL(110),
    MSG_TYPE_TX_RESP_GET_CONTRACT_ACL(111);

    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return the type with the number, or {@link #MSG_TYPE_INVALID}
     */
    public static MessageType forNumber(int value) {
        for (MessageType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return MSG_TYPE_INVALID;
    }
}
