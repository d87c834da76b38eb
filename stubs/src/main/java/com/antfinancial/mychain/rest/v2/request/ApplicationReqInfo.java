package com.antfinancial.mychain.rest.v2.request;

/**
 * Replacement of the BaaS REST client's ApplicationReqInfo, written for Chainstack from its callers:
 * the application side of a reliable request, its order id keying the transaction.
 */
public class ApplicationReqInfo {

    private String orderId;

    public static Builder builder() {
        return new Builder();
    }

    public String getOrderId() {
        return orderId;
    }

    public static class Builder {
        private final ApplicationReqInfo info = new ApplicationReqInfo();

        public Builder orderId(String orderId) {
            info.orderId = orderId;
            return this;
        }

        public ApplicationReqInfo build() {
            return info;
        }
    }
}
