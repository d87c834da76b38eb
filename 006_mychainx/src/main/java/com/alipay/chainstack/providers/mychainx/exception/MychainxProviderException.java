/*
 * Unchecked exception that pairs an IErrorCode with a message, so callers can branch on the code
 * instead of parsing text. Constructors either take an explicit message (optionally with a cause)
 * or take the message from the code's description.
 */
package com.alipay.chainstack.providers.mychainx.exception;

import com.alipay.chainstack.providers.mychainx.exception.error.IErrorCode;

public class MychainxProviderException extends RuntimeException {

    private final IErrorCode errorCode;

    private final String errorMessage;

    public MychainxProviderException(final IErrorCode errorCode,
                                     final String errorMessage,
                                     final Throwable throwable) {
        // The cause is passed to RuntimeException so it shows in the stack trace's cause chain.
        super(errorMessage, throwable);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public MychainxProviderException(final IErrorCode errorCode, final String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * errorCode must be non-null here, since its description is read immediately.
     */
    public MychainxProviderException(final IErrorCode errorCode) {
        super(errorCode.getErrorDesc());
        this.errorCode = errorCode;
        // getMessage() and getErrorMessage() both return the code's description.
        this.errorMessage = errorCode.getErrorDesc();
    }

    public IErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
