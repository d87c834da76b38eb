/*
 * Rule for the contains keyword, emitting one Validator::ContainCheck call whose last argument is
 * the quote-stripped, escaped value as a C++ string literal.
 */
package com.alipay.chainstack.cdl.commons.model.validation;

import com.alipay.chainstack.cdl.commons.model.types.CDLType;

import java.util.Collections;
import java.util.List;

public class ContainRule extends BaseStringRule {
    public static final String KEYWORD = "contains";

    public ContainRule(String value, CDLType paramType, boolean reversed) {
        super(KEYWORD, value, paramType, reversed);
    }

    @Override
    public List<String> getCppStatement(String fieldName, String fieldData) {
        // The argument order is field name, field data, then the literal, which differs from the
        // base class's ValueCheck order.
        return Collections.singletonList(String
                .format("Validator::ContainCheck(%s, %s, \"%s\");", fieldName, fieldData, getCppValue()));
    }

}
