/*
 * Nested rule named by an arbitrary method keyword. Negation is always passed as false, and the
 * name is kept for getMethod.
 */
package com.alipay.chainstack.cdl.commons.model.validation;

import com.alipay.chainstack.cdl.commons.model.types.CDLType;

public class MethodRule extends BaseNestedRule {
    private final String method;

    public MethodRule(String method, String rawValue, CDLType paramType) {
        // 不支持取反
        super(method, rawValue, paramType, false);
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
