/*
 * Base for rules whose raw value is itself a list of rules. parse hands that text and the
 * parameter type to RuleParser and keeps the resulting child rules, which callers read back
 * through getGroupRules and hasOptionalRule.
 */
package com.alipay.chainstack.cdl.commons.model.validation;

import com.alipay.chainstack.cdl.commons.model.types.CDLType;
import com.alipay.chainstack.cdl.commons.validation.RuleParser;

import java.util.List;

/**
 * abstract. product: GroupRule, KeyRule, EachRule, MethodRule
 */
public abstract class BaseNestedRule extends BaseRule {

    protected List<BaseRule> groupRules;

    public BaseNestedRule() {
    }

    public BaseNestedRule(String keyword, String value, CDLType paramType, boolean reversed) {
        super(keyword, value, paramType, reversed);
    }

    @Override
    public void parse() {
        RuleParser parser = new RuleParser();
        groupRules = parser.parse(paramType, rawValue);
        for (BaseRule rule : groupRules) {
            // Rejects any nested child, except a method rule placed directly inside a group rule.
            // For example, a group holding an each rule throws, while a group holding a method
            // rule is kept.
            if (rule.isNestedRule() && !(isGroupRule() && rule.isMethodRule())) throw new RuntimeException("不支持的参数校验方式: 目前不支持多层嵌套的校验规则");
        }
    }

    public List<BaseRule> getGroupRules() {
        return this.groupRules;
    }

    public boolean hasOptionalRule() {
        return groupRules.stream().anyMatch(BaseRule::isOptionalRule);
    }
}
