package com.alipay.chainstack.commons.jbcc.commons.model;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * a transaction request that can carry a trace context (and the async call settings of the client).
 */
public abstract class TraceableTxRequest {

    /**
     * trace context injected by the tracer, carried in a transaction extension
     */
    protected Map<String, String> traceInfo = new HashMap<>();

    /**
     * whether the client sends the request without waiting for its receipt
     */
    protected boolean asyncCall = false;

    /**
     * business id of the request, the order id of an async call
     */
    protected String bizId;

    /**
     * @return the transaction object of the request
     */
    public abstract Object getTxObject();

    public Map<String, String> getTraceInfo() {
        return traceInfo;
    }

    /**
     * @return the trace context as UTF-8 json
     */
    public byte[] getTraceContent() {
        return JSON.toJSONString(traceInfo).getBytes(StandardCharsets.UTF_8);
    }

    public boolean isAsyncCall() {
        return asyncCall;
    }

    public TraceableTxRequest setAsyncCall(boolean asyncCall) {
        this.asyncCall = asyncCall;
        return this;
    }

    public String getBizId() {
        return bizId;
    }

    public TraceableTxRequest setBizId(String bizId) {
        this.bizId = bizId;
        return this;
    }
}
