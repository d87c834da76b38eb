package com.alipay.chainstack.commons.jbcc.commons.client;

/**
 * a client of a blockchain, whatever the chain.
 */
public interface BlockChainClient {

    /**
     * shut the client down and release its connections.
     *
     * @return true when the client is down
     */
    boolean shutdown();
}
