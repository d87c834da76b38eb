package com.alipay.mychain.sdk.rlp;

/**
 * Replacement of the Mychain SDK's RlpItem, written for Chainstack from its callers: a decoded RLP byte string.
 */
public class RlpItem implements RlpElement {

    private final byte[] rlpData;

    public RlpItem(byte[] rlpData) {
        this.rlpData = rlpData == null ? new byte[0] : rlpData;
    }

    @Override
    public byte[] getRlpData() {
        return rlpData;
    }
}
