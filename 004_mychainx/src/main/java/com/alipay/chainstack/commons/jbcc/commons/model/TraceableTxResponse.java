package com.alipay.chainstack.commons.jbcc.commons.model;

/**
 * a transaction response that carries the trace id the chain gave back.
 */
public class TraceableTxResponse {

    protected String traceId;

    public TraceableTxResponse setTraceId(String traceId) {
        this.traceId = traceId;
        return this;
    }
}
