package com.alipay.mychain.sdk.network;

import java.io.Serializable;

/**
 * Replacement of the Mychain SDK's wire message, written for Chainstack from its callers: the node's answer to one
 * {@link RpcRequest}, either the response object or the error the node raised.
 *
 * @author chainstack
 */
public class RpcReply implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object result;

    private final String error;

    public RpcReply(Object result, String error) {
        this.result = result;
        this.error = error;
    }

    public Object getResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
