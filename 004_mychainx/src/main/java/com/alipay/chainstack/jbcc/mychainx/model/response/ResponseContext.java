package com.alipay.chainstack.jbcc.mychainx.model.response;

import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;

/**
 * BAO响应上下文, 与请求上下文 RequestContext 对应
 */
public class ResponseContext {

    protected boolean success;

    protected long resultCode;

    protected String errorMsg;

    protected ReceiptModel receiptModel;

    public boolean isSuccess() {
        return success;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public ReceiptModel getReceiptModel() {
        return receiptModel;
    }
}
