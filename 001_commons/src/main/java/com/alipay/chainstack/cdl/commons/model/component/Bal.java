package com.alipay.chainstack.cdl.commons.model.component;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * code generation settings of the BAL (business access layer) classes: {@code bal: {package: ...}}.
 *
 */
public class Bal {
    @JsonProperty("package")
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
