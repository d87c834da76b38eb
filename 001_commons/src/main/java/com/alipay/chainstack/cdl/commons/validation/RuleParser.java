/*
 * Turns a bracketed validation rule string for a field type into a list of rules built by
 * RuleFactory. parse trims the input, checks the outer brackets and then strips them.
 * parseRuleGroup scans the inner text once, splitting it on commas and equals signs, and uses
 * findRuleEnd to take each nested bracketed value whole. Each value is paired with the most recent
 * keyword name.
 */
package com.alipay.chainstack.cdl.commons.validation;

import com.alipay.chainstack.cdl.commons.model.types.CDLType;
import com.alipay.chainstack.cdl.commons.model.validation.BaseRule;
import com.alipay.chainstack.cdl.commons.model.validation.RuleFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RuleParser {

    /**
     * This is the shortest input parse accepts; shorter input yields null rather than an empty
     * list.
     */
    private static final int MIN_VALIDATION_RULE_LEN = 2;
    private static final Character RULE_START = '[';
    private static final Character RULE_END = ']';
    private static final Character KEYWORD_SEPARATOR = '=';
    private static final Character RULE_GROUP_SEPARATOR = ',';

    public List<BaseRule> parse(CDLType fieldType, String validationRule) {
        // Length is checked before trimming, so padded input such as " x" passes here and fails
        // the bracket check instead.
        if (validationRule == null || validationRule.length()<MIN_VALIDATION_RULE_LEN) {
            return null;
        }

        validationRule = validationRule.trim();
        failFastSyntaxValidate(validationRule);

        // Drops the outer brackets, so "[notblank]" becomes "notblank".
        String trimmedRule = validationRule.substring(1, validationRule.length() - 1);

        List<BaseRule> rules = new ArrayList<>();
        parseRuleGroup(fieldType, rules, trimmedRule);

        return rules;
    }

    /**
     * An '=' records a keyword, a '[' takes a nested value for the last keyword, and a ',' or the
     * final character closes a plain entry. For "length=[1,10],notblank" this adds length with
     * "[1,10]" and notblank with an empty value.
     */
    private void parseRuleGroup(CDLType fieldType, List<BaseRule> rules, String ruleGroupString) {
        int lastKeywordSeparatorIndex = -1;
        int lastRuleSeparatorIndex = -1;
        int lastIndex = ruleGroupString.length() - 1;

        List<String> keywords = new ArrayList<>();
        // Set after a nested value so that the comma right after its ']' is not read as closing
        // another entry.
        boolean skipNextRuleSeparator = false;

        for (int i = 0; i < ruleGroupString.length(); i++) {
            if (ruleGroupString.charAt(i) == RULE_START) {
                int ruleEnd = findRuleEnd(ruleGroupString.substring(i));
                String ruleValue = ruleGroupString.substring(i, i + ruleEnd + 1).trim();

                // A '[' that comes before any '=' leaves keywords empty, so this get throws.
                rules.add(RuleFactory.get().getRule(keywords.get(keywords.size() - 1), ruleValue, fieldType));

                skipNextRuleSeparator = true;
                // Jumps to the matching ']', and the loop increment then lands on the character
                // after it.
                i += ruleEnd;
                continue;
            }
            
            if (ruleGroupString.charAt(i) == KEYWORD_SEPARATOR) {
                String keywordName = ruleGroupString.substring(lastRuleSeparatorIndex == 0 ? 0 : lastRuleSeparatorIndex + 1, i).trim();
                keywords.add(keywordName);
                
                lastKeywordSeparatorIndex = i;
                continue;
            }
            
            if (ruleGroupString.charAt(i) == RULE_GROUP_SEPARATOR || i == lastIndex) {
                if (skipNextRuleSeparator) {
                    lastRuleSeparatorIndex = i;
                    skipNextRuleSeparator = false;
                    continue;
                }
                
                // The separator seen last decides the case. A comma, or no separator, means
                // content is a bare keyword. An '=' means content is the value of the last
                // keyword, as in "value=5".
                int lastSeparator = Math.max(lastKeywordSeparatorIndex, lastRuleSeparatorIndex);
                String content = ((i == lastIndex) ?  ruleGroupString.substring(lastSeparator + 1) : ruleGroupString.substring(lastSeparator + 1, i)).trim();
                if (lastSeparator < 0 || ruleGroupString.charAt(lastSeparator) == RULE_GROUP_SEPARATOR) {
                    keywords.add(content);
                    rules.add(RuleFactory.get().getRule(content, "", fieldType));
                } else {
                    rules.add(RuleFactory.get().getRule(keywords.get(keywords.size() - 1), content, fieldType));
                }
                
                lastRuleSeparatorIndex = i;
                continue;
            }
        }
        
    }

    /**
     * Counts nested brackets from the start of rawValue and returns the index of the ']' that
     * balances the first '['. Returns -1 if they never balance.
     */
    private int findRuleEnd(String rawValue) {
        int startCharNum = 0;
        int endCharNum = 0;

        for (int i = 0; i < rawValue.length(); i++) {
            if (rawValue.charAt(i) == RULE_START) {
                startCharNum += 1;
            } else if (rawValue.charAt(i) == RULE_END) {
                endCharNum += 1;
            }

            if (startCharNum == endCharNum && startCharNum != 0) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Checks only the outer brackets and that the counts match, not the order of the brackets.
     */
    private void failFastSyntaxValidate(String ruleGroup) {
        if (!ruleGroup.startsWith(String.valueOf(RULE_START)) || !ruleGroup.endsWith(String.valueOf(RULE_END))) {
            throw new RuntimeException("invalid validation rule, rule must start with '[' and end with ']'");
        }

        if (StringUtils.countMatches(ruleGroup, RULE_START) != StringUtils.countMatches(ruleGroup, RULE_END)) {
            throw new RuntimeException("invalid validation rule, number of rule start/end bracket not match");
        }
    }
}
