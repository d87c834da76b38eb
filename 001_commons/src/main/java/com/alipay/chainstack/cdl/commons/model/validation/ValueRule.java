/*
 * Handles the value keyword by delegating to a type-specific rule. After the type check requires a
 * basic type, parse builds a number, boolean or string rule with the same keyword, raw text and
 * negation flag. getCppStatement simply forwards to that rule.
 */
package com.alipay.chainstack.cdl.commons.model.validation;

import com.alipay.chainstack.cdl.commons.model.types.CDLBasicType;
import com.alipay.chainstack.cdl.commons.model.types.CDLType;

import java.util.List;

public class ValueRule extends BaseRule {
    public static final String KEYWORD = "value";
    private BaseRule actualRule;

    public ValueRule(String rawValue, CDLType paramType, boolean reversed) {
        super(KEYWORD, rawValue, paramType, reversed);
    }

    @Override
    public void checkSupportedType() {
        if (!paramType.ifBasic())
            throw new RuntimeException("不支持的参数校验方式：value仅支持string, 数字类型，bool");
    }

    @Override
    public void parse() {
        // The cast relies on checkSupportedType having already rejected non-basic types. For
        // example, raw text "1...5" on a number field becomes a BaseNumberRule with min 1 and max
        // 5.
        if (((CDLBasicType) paramType).ifNumber()) {
            actualRule = new BaseNumberRule(KEYWORD, rawValue, paramType, reversed);
        } else if (((CDLBasicType) paramType).ifBoolean()) {
            actualRule = new BaseBooleanRule(KEYWORD, rawValue, paramType, reversed);
        } else if (((CDLBasicType) paramType).ifString()) {
            actualRule = new BaseStringRule(KEYWORD, rawValue, paramType, reversed);
        } else {
            throw new RuntimeException(String.format("unexpected value rule type %s", paramType.getCdlType()));
        }
    }

    public BaseRule getActualRule() {
        return this.actualRule;
    }

    @Override
    public List<String> getCppStatement(String fieldName, String fieldData) {
        return actualRule.getCppStatement(fieldName, fieldData);
    }
}
