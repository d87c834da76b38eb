/*
 * Response-side context of a BAO call: the success flag, result code, error message and receipt.
 */
package com.alipay.chainstack.jbcc.mychainx.model.response;

import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;

/**
 * BAO响应上下文, 与请求上下文 RequestContext 对应
 */
public class ResponseContext {

    /**
     * Each value is set separately, so success is not derived from resultCode and nothing keeps
     * the two consistent.
     */
    protected boolean success;

    /**
     * The result code is held as a long.
     */
    protected long resultCode;

    protected String errorMsg;

    protected ReceiptModel receiptModel;

    public boolean isSuccess() {
        return success;
    }

    public ResponseContext setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public long getResultCode() {
        return resultCode;
    }

    public ResponseContext setResultCode(long resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public ResponseContext setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public ReceiptModel getReceiptModel() {
        return receiptModel;
    }

    public ResponseContext setReceiptModel(ReceiptModel receiptModel) {
        this.receiptModel = receiptModel;
        return this;
    }
}
