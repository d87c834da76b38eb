package com.alipay.chainstack.cdl.commons.model.component;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * code generation settings of the plain value objects: {@code plain_vo: {package: ...}}.
 *
 */
public class PlainVO {
    @JsonProperty("package")
    private String packageName;

    public String getPackageName() {
        return packageName;
    }
}
