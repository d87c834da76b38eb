package com.alipay.mychain.sdk.message.query;

import com.alipay.mychain.sdk.domain.block.Block;
import com.alipay.mychain.sdk.message.Response;

/**
 * Replacement of the Mychain SDK's QueryBlockResponse, written for Chainstack from its callers:
 * the node's answer to a query for a block.
 */
public class QueryBlockResponse extends Response {

    private static final long serialVersionUID = 1L;

    private Block block;

    public Block getBlock() {
        return block;
    }

    public void setBlock(Block block) {
        this.block = block;
    }
}
