/*
 * Rule under the regex keyword that adds nothing to BaseStringRule beyond fixing the keyword.
 */
package com.alipay.chainstack.cdl.commons.model.validation;

import com.alipay.chainstack.cdl.commons.model.types.CDLType;

public class RegexRule extends BaseStringRule {
    public static final String KEYWORD = "regex";

    public RegexRule(String value, CDLType paramType, boolean reversed) {
        super(KEYWORD, value, paramType, reversed);
    }
}
