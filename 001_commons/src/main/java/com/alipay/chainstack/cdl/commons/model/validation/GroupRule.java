/*
 * Nested rule whose children are parsed against the same parameter type; it is the only nested
 * rule allowed to hold a method rule.
 */
package com.alipay.chainstack.cdl.commons.model.validation;

import com.alipay.chainstack.cdl.commons.model.types.CDLType;

public class GroupRule extends BaseNestedRule {
    public static final String KEYWORD = "group";

    public GroupRule(String rawValue, CDLType paramType, boolean reversed) {
        super(KEYWORD, rawValue, paramType, reversed);
    }

}
