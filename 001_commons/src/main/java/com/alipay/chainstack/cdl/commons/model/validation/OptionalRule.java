/*
 * Marker rule with no checks or statements of its own; callers detect it through isOptionalRule.
 */
package com.alipay.chainstack.cdl.commons.model.validation;

import com.alipay.chainstack.cdl.commons.model.types.CDLType;

public class OptionalRule extends BaseRule {
    public static final String KEYWORD = "optional";

    public OptionalRule(String value, CDLType paramType, boolean reversed) {
        super(KEYWORD, value, paramType, reversed);
    }
}
