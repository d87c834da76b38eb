/*
 * Name and type-string pair used both as an ABI interface entry and as a struct field;
 * ABI.toCDLContext converts the type string through ABITypeUtils.
 */
package com.alipay.chainstack.cdl.commons.model.abi;

public class ABIField {

    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public ABIField setName(String name) {
        this.name = name;
        return this;
    }

    public String getType() {
        return type;
    }

    public ABIField setType(String type) {
        this.type = type;
        return this;
    }

}
