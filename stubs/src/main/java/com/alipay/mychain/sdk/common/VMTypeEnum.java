package com.alipay.mychain.sdk.common;

/**
 * Replacement of the Mychain SDK's VMTypeEnum, written for Chainstack from its callers: the virtual machine of a
 * contract, with its type byte.
 */
public enum VMTypeEnum {
    NATIVE(0),
    EVM(1),
    WASM(2),
    DCVM(4);

    private final int type;

    VMTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
