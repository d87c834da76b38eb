/*
 * String-valued validation rules share this base: parse strips one pair of matching surrounding
 * quotes from the raw value, and the C++ generators put the escaped result inside a string
 * literal. checkSupportedType allows only basic string parameters.
 */
package com.alipay.chainstack.cdl.commons.model.validation;

import com.alipay.chainstack.cdl.commons.model.types.CDLBasicType;
import com.alipay.chainstack.cdl.commons.model.types.CDLType;

import java.util.Collections;
import java.util.List;

/**
 * note: 'contains', 'suffix', 'prefix', 'regex' extend this class, string 'value' points to it.
 */
public class BaseStringRule extends BaseRule {

    private static final String DOUBLE_QUOTE = "\"";
    private static final String SINGLE_QUOTE = "'";

    /**
     * Unquoted form of rawValue. It stays null until parse runs, so getValue and getCppValue need
     * parse to be called first.
     */
    private String value;

    public BaseStringRule(String keyword, String value, CDLType paramType, boolean reversed) {
        super(keyword, value, paramType, reversed);
    }

    @Override
    public void checkSupportedType() {
        if (paramType.ifBasic() && ((CDLBasicType) paramType).ifString()) return;
        throw new RuntimeException("不支持的参数校验方式：prefix, contains, suffix仅支持string");
    }

    /**
     * 去掉双引号/单引号
     */
    @Override
    public void parse() {
        if (isQuoted()) {
            // Drops the first and last character, so 'abc' becomes abc. A mismatched pair such as
            // "abc' is kept whole.
            value = rawValue.substring(1, rawValue.length() - 1);
        } else {
            value = rawValue;
        }
    }

    public String getValue() {
        return this.value;
    }

    /**
     * 转义为C++字符串字面量中的值
     */
    protected String getCppValue() {
        // Backslashes are doubled before quotes are escaped; otherwise the backslash added for
        // each quote would be doubled too. For example, a"b\ becomes a\"b\\.
        return this.value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private boolean isQuoted() {
        return (rawValue.startsWith(DOUBLE_QUOTE) && rawValue.endsWith(DOUBLE_QUOTE)) ||
                (rawValue.startsWith(SINGLE_QUOTE) && rawValue.endsWith(SINGLE_QUOTE));
    }

    @Override
    public List<String> getCppStatement(String fieldName, String fieldData) {
        return Collections.singletonList(String
                .format("Validator::ValueCheck<std::string>(%s, \"%s\", %s);", fieldName, getCppValue(),
                        fieldData));
    }
}
