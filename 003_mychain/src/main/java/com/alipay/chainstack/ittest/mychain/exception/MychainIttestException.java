/*
 * Runtime exception that pairs an IErrorCode with a message. The message comes from the caller or,
 * in the code-only constructor, from the code's description. It is also stored apart from the
 * Throwable message so callers can read it through getErrorMessage.
 */
package com.alipay.chainstack.ittest.mychain.exception;

import com.alipay.chainstack.ittest.mychain.exception.error.IErrorCode;

/**
 * Mychain exceptions
 */
public class MychainIttestException extends RuntimeException {

    private final IErrorCode errorCode;

    private final String errorMessage;

    public MychainIttestException(IErrorCode errorCode, String errorMessage, Throwable t) {
        super(errorMessage, t);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public MychainIttestException(IErrorCode errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * errorCode is dereferenced here, so passing null throws NullPointerException instead of
     * building this exception.
     */
    public MychainIttestException(IErrorCode errorCode) {
        super(errorCode.getErrorDesc());
        this.errorCode = errorCode;
        this.errorMessage = errorCode.getErrorDesc();
    }

    public IErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
