package com.alipay.mychain.sdk.common;

/**
 * Replacement of the Mychain SDK's CodecType, written for Chainstack from its callers: how messages to a node are
 * encoded.
 */
public enum CodecType {
    RLP
}
