package com.alipay.mychain.sdk.message;

import java.io.Serializable;

/**
 * Replacement of the Mychain SDK's Response, written for Chainstack from its callers: what every answer of a node
 * carries, an error code (0 is success) and the message of a failure.
 */
public class Response implements Serializable {

    private static final long serialVersionUID = 1L;

    private long   errorCode;
    private String exceptionMessage;

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }
}
