/*
 * Holds one flag read by Jackson from the "data_contract" key.
 */
package com.alipay.chainstack.cdl.commons.model.component;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Mychain {
    /**
     * Primitive boolean, so it is false when the key is absent.
     */
    @JsonProperty("data_contract")
    private boolean dataContract;

    public boolean isDataContract() {
        return dataContract;
    }

    public void setDataContract(boolean dataContract) {
        this.dataContract = dataContract;
    }
}
