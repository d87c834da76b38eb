package com.alipay.mychain.sdk.api.env;

import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed4ByteArray;

/**
 * Replacement of the Mychain SDK's ChainIdOption, written for Chainstack from its callers: the subnet a client
 * talks to.
 */
public class ChainIdOption {

    private final Fixed4ByteArray chainId;

    public ChainIdOption(Fixed4ByteArray chainId) {
        this.chainId = chainId;
    }
}
