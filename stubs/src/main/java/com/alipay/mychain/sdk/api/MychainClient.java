package com.alipay.mychain.sdk.api;

import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.api.service.ConfidentialService;
import com.alipay.mychain.sdk.api.service.QueryService;
import com.alipay.mychain.sdk.api.service.TransactionService;
import com.alipay.mychain.sdk.network.NodeConnection;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Replacement of the Mychain SDK's client, written for Chainstack from its callers (006 MychainxChainProvider):
 * connects to the first reachable node of the ClientEnv's address list over a plain loopback socket (no TLS) and
 * offers the query, transaction and confidential services.
 *
 * @author chainstack
 */
public class MychainClient {

    private volatile NodeConnection connection;

    private final QueryService queryService = new QueryService(this);

    private final TransactionService transactionService = new TransactionService(this);

    private final ConfidentialService confidentialService = new ConfidentialService(this);

    /**
     * connects to a node of the environment.
     *
     * @param env client environment
     * @return true when connected
     */
    public synchronized boolean init(ClientEnv env) {
        if (env == null || env.getNetworkOption() == null || env.getNetworkOption().getSocketAddressList() == null) {
            return false;
        }
        shutDown();
        for (InetSocketAddress address : env.getNetworkOption().getSocketAddressList()) {
            try {
                connection = new NodeConnection(address);
                return true;
            } catch (IOException e) {
                // try the next node
            }
        }
        return false;
    }

    public synchronized void shutDown() {
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ignored) {
                // already closed
            }
            connection = null;
        }
    }

    public QueryService getQueryService() {
        return queryService;
    }

    public TransactionService getTransactionService() {
        return transactionService;
    }

    public ConfidentialService getConfidentialService() {
        return confidentialService;
    }

    /**
     * sends one call to the node.
     */
    public Object call(String method, Object... args) {
        NodeConnection conn = connection;
        if (conn == null) {
            throw new IllegalStateException("mychain client is not initialized or shut down");
        }
        return conn.call(method, args);
    }
}
