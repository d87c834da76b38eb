package com.antfinancial.mychain.baas.tool.restclient.response;

/**
 * Replacement of the BaaS REST client's BaseResp, written for Chainstack from its callers:
 * the answer of every REST call, {@code data} holding the result (or the error text) as a string.
 */
public class BaseResp {

    private boolean success;

    private String code;

    private String data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BaseResp{success=" + success + ", code='" + code + "', data='" + data + "'}";
    }
}
