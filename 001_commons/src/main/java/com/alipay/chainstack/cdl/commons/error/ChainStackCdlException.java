/*
 * Runtime exception that carries an ErrorCode with its message or cause, so callers can tell
 * failure kinds apart without declaring checked exceptions.
 */
package com.alipay.chainstack.cdl.commons.error;

public class ChainStackCdlException extends RuntimeException {

    /**
     * Final, and set by every constructor, including the message-only one through delegation.
     */
    private final ErrorCode code;

    /**
     * The message-only form falls back to ErrorCode.UNKNOWN_ERROR.
     */
    public ChainStackCdlException(String message) {
        this(ErrorCode.UNKNOWN_ERROR, message);
    }

    public ChainStackCdlException(ErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    public ChainStackCdlException(ErrorCode code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public ChainStackCdlException(ErrorCode code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    private static String buildErrorMessage(ErrorCode code, String message) {
        return String.format("error code: %d, reason: %s", code.getCode(), message);
    }

}
