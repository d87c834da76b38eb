/*
 * Common base of all validation rules. The four-argument constructor resolves the keyword and
 * stores the trimmed raw text, the parameter type and the negation flag. It then calls
 * checkSupportedType followed by parse, so subclasses validate and parse by overriding those two
 * hooks. getCppStatement defaults to null and getValidationAnnotations to an empty list, and the
 * is* methods classify a rule by its runtime class.
 */
package com.alipay.chainstack.cdl.commons.model.validation;

import com.alipay.chainstack.cdl.commons.model.types.CDLType;
import com.alipay.chainstack.cdl.commons.validation.keyword.Keyword;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRule {
    protected Keyword keyword;
    protected String rawValue;
    protected boolean reversed;
    protected CDLType paramType;

    public BaseRule() {
    }

    public BaseRule(String keyword, String rawValue, CDLType paramType, boolean reversed) {
        this.reversed = reversed;
        this.keyword = Keyword.getByName(keyword);
        // rawValue must be non-null. It is trimmed once here, so subclasses parse it without
        // surrounding whitespace.
        this.rawValue = rawValue.trim();
        this.paramType = paramType;

        // These hooks run inside the superclass constructor, before any subclass field initializer
        // or constructor body. Overrides may rely only on the fields assigned above.
        checkSupportedType();
        parse();
    }

    public CDLType getParamType() {
        return paramType;
    }

    public Keyword getKeyword() {
        return keyword;
    }

    public String getRawValue() {
        return rawValue;
    }

    public boolean isReversed() {
        return reversed;
    }

    /**
     * check whether the rule is supported: return if supported and raise exception if not.
     */
    public void checkSupportedType() {
    }

    /**
     * post work to finish off the rest of the parsing job. 构造时在类型检查之后自动调用
     */
    public void parse() {
    }

    public List<String> getCppStatement(String fieldName, String fieldData) {
        return null;
    }

    public boolean isOptionalRule() {
        return this instanceof OptionalRule;
    }

    public boolean isKeyRule() {
        return this instanceof KeyRule;
    }

    public boolean isNestedRule() {
        return this instanceof BaseNestedRule;
    }

    public boolean isGroupRule() {
        return this instanceof GroupRule;
    }

    public boolean isMethodRule() {
        return this instanceof MethodRule;
    }

    /**
     * Only these six classes count as basic. Nested, optional, regex and custom rules do not.
     */
    public boolean isBasicRule() {
        return this instanceof ContainRule
                || this instanceof LengthRule
                || this instanceof NotBlankRule
                || this instanceof PrefixRule
                || this instanceof SuffixRule
                || this instanceof ValueRule;
    }

    public boolean isEachRule() {
        return this instanceof EachRule;
    }

    public List<String> getValidationAnnotations() {
        return new ArrayList<>();
    }
}
