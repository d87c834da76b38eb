package com.alipay.mychain.sdk.common;

/**
 * Replacement of the Mychain SDK's Parameters, written for Chainstack from its callers: encoded contract call
 * parameters.
 */
public interface Parameters {

    /**
     * @return the encoded method signature and arguments
     */
    byte[] getData();
}
