package com.alipay.mychain.sdk.vm.abi.datatype;

/**
 * Replacement of the Mychain SDK's Type, written for Chainstack from its callers: an ABI value and its encoding.
 *
 * @param <T> the Java type of the value
 */
public abstract class Type<T> {

    protected final T value;

    protected Type(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /**
     * @return the WASM ABI encoding of the value (see {@link com.alipay.mychain.sdk.vm.wasm.WasmCodec})
     */
    public abstract byte[] encode();
}
