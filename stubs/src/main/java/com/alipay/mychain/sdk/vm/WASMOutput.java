package com.alipay.mychain.sdk.vm;

import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.vm.wasm.WasmCodec;

/**
 * Replacement of the Mychain SDK's WASMOutput, written for Chainstack from its callers: reads WASM-encoded values
 * (see {@link WasmCodec}) one after another, e.g. the method signature first from call data.
 */
public class WASMOutput {

    private final WasmCodec.Reader reader;

    /**
     * @param hex the encoded data in hex
     */
    public WASMOutput(String hex) {
        this.reader = new WasmCodec.Reader(ByteUtils.hexStringToBytes(hex), 0);
    }

    public String getString() {
        return reader.readString();
    }

    public byte[] getBytes() {
        return reader.readBytes();
    }
}
