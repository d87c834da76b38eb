/*
 * Fixed catalogue of provider error codes, each a number with a description; SUCCESS is 0 and the
 * failures use the 20000 range.
 */
package com.alipay.chainstack.providers.mychainx.exception.error;

public enum ErrorCode implements IErrorCode {
    SUCCESS(0, "SUCCESS"),
    INTERNAL_ERROR(20000, "mychainx provider internal error"),
    CHAIN_CONFIG_EMPTY(20001, "mychainx provider chain config is empty"),
    CHAIN_CONFIG_INVALID(20002, "mychainx provider chain config is invalid");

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

    /**
     * Success is decided by identity with SUCCESS, so no other constant counts as success.
     */
    @Override
    public boolean isSuccess() {
        return this == SUCCESS;
    }

    /**
     * For example, CHAIN_CONFIG_EMPTY prints as ErrorCode{value=20001, desc='mychainx provider
     * chain config is empty'}.
     */
    @Override
    public String toString() {
        return "ErrorCode{" + "value=" + value + ", desc='" + desc + '\'' + '}';
    }
}
