package com.alipay.mychain.sdk.vm.abi.datatype;

import java.math.BigInteger;

import com.alipay.mychain.sdk.vm.wasm.WasmCodec;

/**
 * Replacement of the Mychain SDK's Uint8, written for Chainstack from its callers: an unsigned 8-bit integer.
 * A byte argument is read as unsigned.
 */
public class Uint8 extends Type<BigInteger> {

    public Uint8(long value) {
        super(BigInteger.valueOf(value & 0xff));
        if (value < -128 || value > 255) {
            throw new IllegalArgumentException(value + " does not fit in uint8");
        }
    }

    @Override
    public byte[] encode() {
        return WasmCodec.encodeInt(value, 1, false);
    }
}
