/*
 * Error codes of the ittest module; SUCCESS, with value 0, is the only constant.
 */
package com.alipay.chainstack.ittest.mychain.exception.error;

/**
 * ittest error codes, SUCCESS is the receipt result of a successful transaction
 */
public enum ErrorCode implements IErrorCode {
    SUCCESS(0, "SUCCESS");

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
        // The check compares identity with the SUCCESS constant, not the numeric value.
        return this == SUCCESS;
    }

    @Override
    public String toString() {
        return "ErrorCode{" + "value=" + value + ", desc='" + desc + '\'' + '}';
    }
}
