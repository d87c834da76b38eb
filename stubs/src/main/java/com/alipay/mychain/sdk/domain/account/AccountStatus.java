package com.alipay.mychain.sdk.domain.account;

/**
 * Replacement of the Mychain SDK's AccountStatus, written for Chainstack from its callers.
 */
public enum AccountStatus {
    NORMAL(0),
    FREEZE(1),
    RECOVERING(2);

    private final int value;

    AccountStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
