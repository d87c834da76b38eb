package com.alipay.mychain.sdk.rlp;

import java.util.ArrayList;

/**
 * Replacement of the Mychain SDK's RlpList, written for Chainstack from its callers: a decoded RLP list whose
 * {@link #getRlpData()} is its own encoding.
 */
public class RlpList extends ArrayList<RlpElement> implements RlpElement {

    private static final long serialVersionUID = 1L;

    private byte[] rlpData;

    public void setRlpData(byte[] rlpData) {
        this.rlpData = rlpData;
    }

    @Override
    public byte[] getRlpData() {
        return rlpData;
    }
}
