package com.alipay.mychain.sdk.network;

import java.io.Serializable;

/**
 * Replacement of the Mychain SDK's wire message, written for Chainstack from its callers: one call of the client on
 * the node (the name of the node's operation and its arguments), sent with Java serialization over a loopback socket.
 *
 * @author chainstack
 */
public class RpcRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String method;

    private final Object[] args;

    public RpcRequest(String method, Object... args) {
        this.method = method;
        this.args = args;
    }

    public String getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
