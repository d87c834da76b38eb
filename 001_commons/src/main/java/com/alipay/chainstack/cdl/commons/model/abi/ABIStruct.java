/*
 * Named group of ABIField entries read from the ABI. When its name equals an interface name,
 * ABI.toCDLContext reads fields as input parameters and results as return type strings. A null
 * list means no params or no returns.
 */
package com.alipay.chainstack.cdl.commons.model.abi;

import java.util.List;

/**
 * 结构体，包含了ABI里的参数结构体、出参结构体
 */
public class ABIStruct {

    private String name;
    private String base;
    /**
     * Kept in declaration order, which becomes the order of the generated parameters.
     */
    private List<ABIField> fields;

    /*以下成员变量仅interfaceAbi有*/
    private List<String> results;

    public String getName() {
        return name;
    }

    public ABIStruct setName(String name) {
        this.name = name;
        return this;
    }

    public String getBase() {
        return base;
    }

    public ABIStruct setBase(String base) {
        this.base = base;
        return this;
    }

    public List<ABIField> getFields() {
        return fields;
    }

    public ABIStruct setFields(List<ABIField> fields) {
        this.fields = fields;
        return this;
    }

    public List<String> getResults() {
        return results;
    }

    public ABIStruct setResults(List<String> results) {
        this.results = results;
        return this;
    }
}
