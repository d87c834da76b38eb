/*
 * Ordered validation rules for one parameter, with queries that filter by rule kind, test
 * optionality, and flatten the inner rules of each and key rules into new groups.
 */
package com.alipay.chainstack.cdl.commons.model.validation;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RuleGroup {
    /**
     * Own copy of the constructor's list; a null argument leaves it empty.
     */
    private final List<BaseRule> ruleList = new ArrayList<>();

    public RuleGroup(List<BaseRule> ruleList) {
        if (ruleList != null) this.ruleList.addAll(ruleList);
    }

    public boolean isOptional() {
        return ruleList.stream().anyMatch(BaseRule::isOptionalRule);
    }

    public List<String> getOptionalInterfaces() {
        // Only the first group rule counts, and each member is cast to MethodRule, so any other
        // member kind throws ClassCastException. With no group rule, the result is an empty list.
        for (BaseRule rule : ruleList) {
            if (rule.isGroupRule()) {
                return ((GroupRule) rule).getGroupRules().stream().map(r -> ((MethodRule) r).getMethod())
                        .collect(Collectors.toList());
            }
        }
        return new ArrayList<>();
    }

    public List<BaseRule> getRuleList() {
        return this.ruleList;
    }

    public RuleGroup getFlattenEachRulesAsGroup() {
        // Joins the inner rules of every each rule, in list order, into a new group, which is
        // empty when there are no each rules.
        return new RuleGroup(getEachRules().stream().flatMap(er -> er.getGroupRules().stream())
                .collect(Collectors.toList()));
    }

    public List<EachRule> getEachRules() {
        return ruleList.stream().filter(BaseRule::isEachRule).map(r -> (EachRule) r)
                .collect(Collectors.toList());
    }

    public RuleGroup getFlattenKeyRulesAsGroup() {
        return new RuleGroup(getKeyRules().stream().flatMap(kr -> kr.getGroupRules().stream())
                .collect(Collectors.toList()));
    }

    public List<KeyRule> getKeyRules() {
        return ruleList.stream().filter(BaseRule::isKeyRule).map(r -> (KeyRule) r)
                .collect(Collectors.toList());
    }

    public List<BaseRule> getBasicRules() {
        return ruleList.stream().filter(BaseRule::isBasicRule).collect(Collectors.toList());
    }

    public List<String> getValidationAnnotations() {
        List<String> annotations = new ArrayList<>();
        // Each rule's annotations are appended in rule order.
        for (BaseRule rule : ruleList) {
            annotations.addAll(rule.getValidationAnnotations());
        }
        return annotations;
    }
}
