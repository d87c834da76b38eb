package com.alipay.mychain.sdk.rlp;

/**
 * Replacement of the Mychain SDK's RlpElement, written for Chainstack from its callers.
 * An item of decoded RLP: a byte string ({@link RlpItem}) or a list ({@link RlpList}).
 */
public interface RlpElement {

    /**
     * @return the payload of a byte string, or the encoded bytes of a list
     */
    byte[] getRlpData();
}
