package com.alipay.mychain.sdk.common;

/**
 * Replacement of the Mychain SDK's NetworkType, written for Chainstack from its callers: the transport to a node.
 */
public enum NetworkType {
    TCP,
    TLS
}
