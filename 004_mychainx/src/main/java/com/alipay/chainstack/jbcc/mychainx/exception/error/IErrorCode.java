/*
 * Contract for an error code: a number, a description and a success flag.
 */
package com.alipay.chainstack.jbcc.mychainx.exception.error;

public interface IErrorCode {

    int getErrorCode();

    String getErrorDesc();

    boolean isSuccess();

    @Override
    String toString();

}
