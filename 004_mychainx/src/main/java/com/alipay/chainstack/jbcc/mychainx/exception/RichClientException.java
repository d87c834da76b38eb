/*
 * Unchecked exception that carries an error code together with a message, and optionally a cause.
 */
package com.alipay.chainstack.jbcc.mychainx.exception;

import com.alipay.chainstack.jbcc.mychainx.exception.error.IErrorCode;

public class RichClientException extends RuntimeException {

    private final IErrorCode errorCode;

    private final String     errorMessage;

    public RichClientException(IErrorCode errorCode, String errorMessage, Throwable e) {
        super(errorMessage, e);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public RichClientException(IErrorCode errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Uses the code's description both as the exception message and as errorMessage, so errorCode
     * must not be null or this constructor throws NullPointerException.
     */
    public RichClientException(IErrorCode errorCode) {
        super(errorCode.getErrorDesc());

        this.errorCode = errorCode;
        this.errorMessage = errorCode.getErrorDesc();
    }

    public IErrorCode getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

}
