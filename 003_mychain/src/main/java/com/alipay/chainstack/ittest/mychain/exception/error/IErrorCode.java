package com.alipay.chainstack.ittest.mychain.exception.error;

/**
 * error code
 */
public interface IErrorCode {
    /**
     * get the error code
     *
     * @return error code
     */
    int getErrorCode();

    /**
     * get the error description
     *
     * @return error desc
     */
    String getErrorDesc();

    /**
     * Determine if the error code is success
     *
     * @return boolean value
     */
    boolean isSuccess();

    @Override
    String toString();
}
