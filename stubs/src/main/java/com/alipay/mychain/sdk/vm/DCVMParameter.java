package com.alipay.mychain.sdk.vm;

/**
 * Replacement of the Mychain SDK's DCVMParameter, written for Chainstack from its callers: the call data of a data
 * contract (DCVM) method, encoded like WASM call data.
 */
public class DCVMParameter extends AbstractWasmParameter {
}
