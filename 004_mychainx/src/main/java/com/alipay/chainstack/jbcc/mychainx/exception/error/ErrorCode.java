/*
 * Error codes of the mychainx client: 0 is SUCCESS, and failures run from 10001 (no chain client)
 * to 10005 (bad subnet id).
 */
package com.alipay.chainstack.jbcc.mychainx.exception.error;

public enum ErrorCode implements IErrorCode {
    SUCCESS(0, "SUCCESS"),
    CHAIN_CLIENT_NOT_SET(10001, "chain client is not set"),
    SIGNER_CONFIG_EMPTY(10002, "signer config is empty"),
    ACCOUNT_KEY_EMPTY_INVALID(10003, "account auth key or recover key is empty"),
    CLIENT_OPTION_INVALID(10004, "client option is invalid"),
    INVALID_SUBNET_ID(10005, "subnet id is invalid");

    private int value;
    private String desc;

    ErrorCode(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    @Override
    public int getErrorCode() {
        return this.value;
    }

    @Override
    public String getErrorDesc() {
        return this.desc;
    }

    @Override
    public boolean isSuccess() {
        // The check is by identity, so only the SUCCESS constant counts as success.
        return this == SUCCESS;
    }

    @Override
    public String toString() {
        return "ErrorCode{" + "value=" + value + ", desc='" + desc + '\'' + '}';
    }
}
