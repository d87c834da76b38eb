package com.alipay.mychain.sdk.domain.block;

import java.io.Serializable;

/**
 * Replacement of the Mychain SDK's Block, written for Chainstack from its callers.
 */
public class Block implements Serializable {

    private static final long serialVersionUID = 1L;

    private BlockHeader blockHeader = new BlockHeader();
    private BlockBody   blockBody   = new BlockBody();

    public BlockHeader getBlockHeader() {
        return blockHeader;
    }

    public void setBlockHeader(BlockHeader blockHeader) {
        this.blockHeader = blockHeader;
    }

    public BlockBody getBlockBody() {
        return blockBody;
    }

    public void setBlockBody(BlockBody blockBody) {
        this.blockBody = blockBody;
    }
}
