package com.alipay.chainstack.providers.mychainx.exception.error;

/**
 * Provider error code.
 */
public interface IErrorCode {

    /**
     * Gets error code.
     *
     * @return the error code
     */
    int getErrorCode();

    /**
     * Gets error description.
     *
     * @return the error desc
     */
    String getErrorDesc();

    /**
     * judge if the error code is success.
     *
     * @return is success
     */
    boolean isSuccess();

    /**
     * Convert this {@code IErrorCode} to a string
     *
     * @return The converted {@code IErrorCode}
     */
    @Override
    String toString();

}
