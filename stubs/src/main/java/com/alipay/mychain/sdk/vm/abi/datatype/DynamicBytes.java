package com.alipay.mychain.sdk.vm.abi.datatype;

import com.alipay.mychain.sdk.vm.wasm.WasmCodec;

/**
 * Replacement of the Mychain SDK's DynamicBytes, written for Chainstack from its callers: a byte string of any length.
 */
public class DynamicBytes extends Type<byte[]> {

    public DynamicBytes(byte[] value) {
        super(value);
    }

    @Override
    public byte[] encode() {
        return WasmCodec.encodeBytes(value);
    }
}
