package com.alipay.mychain.sdk.message.query;

import com.alipay.mychain.sdk.domain.block.BlockHeader;
import com.alipay.mychain.sdk.message.Response;

/**
 * Replacement of the Mychain SDK's QueryBlockHeaderResponse, written for Chainstack from its callers:
 * the node's answer to a query for a block header.
 */
public class QueryBlockHeaderResponse extends Response {

    private static final long serialVersionUID = 1L;

    private BlockHeader blockHeader;

    public BlockHeader getBlockHeader() {
        return blockHeader;
    }

    public void setBlockHeader(BlockHeader blockHeader) {
        this.blockHeader = blockHeader;
    }
}
