package com.alipay.mychain.sdk.vm.abi.datatype;

import com.alipay.mychain.sdk.vm.wasm.WasmCodec;

/**
 * Replacement of the Mychain SDK's Bytes32, written for Chainstack from its callers: exactly 32 bytes.
 */
public class Bytes32 extends Type<byte[]> {

    public Bytes32(byte[] value) {
        super(WasmCodec.encodeFixed(value, 32));
    }

    @Override
    public byte[] encode() {
        return value.clone();
    }
}
