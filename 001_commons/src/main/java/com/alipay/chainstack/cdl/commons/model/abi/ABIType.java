/*
 * One entry of the ABI's types list, pairing a name read from new_type_name with a type string;
 * ABI.init indexes entries by newTypeName, so a repeated name keeps the last.
 */
package com.alipay.chainstack.cdl.commons.model.abi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ABIType {

    @JsonProperty("new_type_name")
    private String newTypeName;

    private String type;

    public String getNewTypeName() {
        return newTypeName;
    }

    public ABIType setNewTypeName(String newTypeName) {
        this.newTypeName = newTypeName;
        return this;
    }

    public String getType() {
        return type;
    }

    public ABIType setType(String type) {
        this.type = type;
        return this;
    }

}
