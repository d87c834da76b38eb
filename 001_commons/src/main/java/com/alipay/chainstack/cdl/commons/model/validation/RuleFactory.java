/*
 * Shared singleton that turns a keyword and raw value into a constructed rule for a field type. A
 * leading "!" is stripped and passed on as the negation flag, and the remaining keyword selects
 * the rule class. An unknown keyword becomes a method rule when its value starts with "[".
 * Constructing a rule already type-checks and parses it, so any failure there propagates out of
 * getRule.
 */
package com.alipay.chainstack.cdl.commons.model.validation;

import com.alipay.chainstack.cdl.commons.model.types.CDLType;

public class RuleFactory {
    private static final String REVERSE_RESULT = "!";
    private static final RuleFactory RULE_FACTORY = new RuleFactory();

    public static RuleFactory get() {
        return RULE_FACTORY;
    }

    public BaseRule getRule(String keyword, String value, CDLType fieldType) {
        // For example, "!prefix" gives reversed true and keyword "prefix". Only one leading "!" is
        // removed.
        boolean reversed = keyword.startsWith(REVERSE_RESULT);
        if (keyword.startsWith(REVERSE_RESULT)) keyword = keyword.substring(REVERSE_RESULT.length());
        switch (keyword) {
            case ContainRule.KEYWORD:
                return new ContainRule(value, fieldType, reversed);
            case PrefixRule.KEYWORD:
                return new PrefixRule(value, fieldType, reversed);
            case SuffixRule.KEYWORD:
                return new SuffixRule(value, fieldType, reversed);
            case EachRule.KEYWORD:
                return new EachRule(value, fieldType, reversed);
            case KeyRule.KEYWORD:
                return new KeyRule(value, fieldType, reversed);
            case LengthRule.KEYWORD:
                return new LengthRule(value, fieldType, reversed);
            case NotBlankRule.KEYWORD:
                return new NotBlankRule(value, fieldType, reversed);
            case OptionalRule.KEYWORD:
                return new OptionalRule(value, fieldType, reversed);
            case ValueRule.KEYWORD:
                return new ValueRule(value, fieldType, reversed);
            case GroupRule.KEYWORD:
                return new GroupRule(value, fieldType, reversed);
            case RegexRule.KEYWORD:
                return new RegexRule(value, fieldType, reversed);
            case "custom":
                // The value and field type are discarded here, and the rule is built without
                // running any hook.
                return new CustomRule();
            default:
                // any other keyword names an interface (method) whose own rules follow in brackets
                if (value.trim().startsWith("[")) return new MethodRule(keyword, value, fieldType);
                // Reached for an unknown keyword whose value does not begin with "[", so keyword
                // foo with value abc throws.
                throw new RuntimeException(String.format("不支持的参数验证方式：%s", keyword));
        }
    }
}
