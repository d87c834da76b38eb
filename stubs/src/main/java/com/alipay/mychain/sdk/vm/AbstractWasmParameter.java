package com.alipay.mychain.sdk.vm;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.vm.wasm.WasmCodec;

/**
 * Part of the Mychain SDK replacement, written for Chainstack: the method signature and arguments that WASM and
 * DCVM calls share, encoded with {@link WasmCodec}.
 */
abstract class AbstractWasmParameter implements Parameters {

    protected String                      methodSignature;
    private final ByteArrayOutputStream   arguments = new ByteArrayOutputStream();

    public String getMethodSignature() {
        return methodSignature;
    }

    public void setMethodSignature(String methodSignature) {
        this.methodSignature = methodSignature;
    }

    public void addUInt32(BigInteger value) {
        append(WasmCodec.encodeInt(value, 4, false));
    }

    public void addString(String value) {
        append(WasmCodec.encodeString(value));
    }

    protected void append(byte[] encoded) {
        arguments.write(encoded, 0, encoded.length);
    }

    /**
     * @return the method signature as a string, then the arguments
     */
    @Override
    public byte[] getData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] method = WasmCodec.encodeString(methodSignature);
        out.write(method, 0, method.length);
        byte[] args = arguments.toByteArray();
        out.write(args, 0, args.length);
        return out.toByteArray();
    }
}
