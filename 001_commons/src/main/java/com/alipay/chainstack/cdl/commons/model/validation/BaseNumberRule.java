/*
 * Numeric bound check: parse splits the raw text on "..." into an optional min and max, and
 * getCppStatement turns those bounds into C++ Validator calls. Equal bounds produce a single Value
 * or Size check. Otherwise local bound variables are declared and their addresses are passed to a
 * Range or Size check, with a typed nullptr standing for an open end. The protected overload lets
 * a subclass pass another type and pick Size checks with isRange false.
 */
package com.alipay.chainstack.cdl.commons.model.validation;

import com.alipay.chainstack.cdl.commons.model.types.CDLType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * note: 'value' on numbers points to this class, 'length' points to its subclass.
 */
public class BaseNumberRule extends BaseRule {
    // 表达式分隔符
    private static final String RANGE_SEPARATOR = "...";
    private static final String RANGE_CHECK = "Range";
    private static final String SIZE_CHECK = "Size";
    private static final String VALUE_CHECK = "Value";

    private Long min;
    private Long max;

    public BaseNumberRule(String keyword, String rawValue, CDLType paramType, boolean reversed) {
        super(keyword, rawValue, paramType, reversed);
    }

    @Override
    public void parse() {
        // StringUtils.split treats each '.' as a separator, merges adjacent ones and drops empty
        // tokens. So "1...5" gives ["1","5"], and both "...5" and "5..." give ["5"].
        String[] values = StringUtils.split(rawValue, RANGE_SEPARATOR);
        if (values == null || values.length > 2) {
            throw new RuntimeException(
                    String.format("invalid range rule %s, please use the format 'min...max'", rawValue));
        }

        try {
            // formats are [min]...[max], max and min or didn't set.
            if (!rawValue.contains(RANGE_SEPARATOR)) {
                // No separator means an exact value, so "7" sets both min and max to 7.
                min = Long.parseLong(rawValue);
                max = Long.parseLong(rawValue);
            } else if (rawValue.startsWith(RANGE_SEPARATOR)) {
                // A leading separator leaves min null, so "...10" is an upper bound only, and its
                // single token sits at index 0.
                max = Long.parseLong(values[0].trim());
            } else if (rawValue.endsWith(RANGE_SEPARATOR)) {
                min = Long.parseLong(values[0].trim());
            } else {
                min = Long.parseLong(values[0].trim());
                max = Long.parseLong(values[1].trim());
            }
        } catch (Exception e) {
            // Any parse or index failure inside the try, including a non-numeric token, ends up as
            // this one message.
            throw new RuntimeException(String.format("invalid range, value %s is not number", rawValue));
        }
    }

    public Long getMin() {
        return min;
    }

    public Long getMax() {
        return max;
    }

    @Override
    public List<String> getCppStatement(String fieldName, String fieldData) {
        return getCppStatement(fieldName, fieldData, paramType, true);
    }

    protected List<String> getCppStatement(String fieldName, String fieldData, CDLType paramType, boolean isRange) {

        // if equals then do a 1-line check.
        if (min != null && min.equals(max)) {
            // isRange picks Value for the value path and Size for the length path. For example,
            // min = max = 5 on field a gives Validator::ValueCheck<T>(a, 5, data).
            String rule = isRange ? VALUE_CHECK : SIZE_CHECK;
            return Collections.singletonList(String
                    .format("Validator::%sCheck<%s>(%s, %d, %s);", rule, paramType.getContractType(),
                            fieldName, min, fieldData));
        }

        // 去掉双引号
        String noQuoteField =
                fieldName.startsWith("\"") ? fieldName.substring(1, fieldName.length() - 1) : fieldName;
        List<String> statements = new ArrayList<>();
        if (min != null) {
            statements.add(
                    String.format("%s %s_min = %d;", paramType.getContractType(), noQuoteField, min));
        }
        if (max != null) {
            statements.add(
                    String.format("%s %s_max = %d;", paramType.getContractType(), noQuoteField, max));
        }
        // An open bound becomes a typed nullptr. For example, "...10" on field amount gives "T
        // amount_max = 10;" and then RangeCheck<T>(amount, (T*) nullptr, &amount_max, data).
        String minStr =
                min == null ? String.format("(%s*) nullptr", paramType.getContractType()) : String
                        .format("&%s_min", noQuoteField);
        String maxStr =
                max == null ? String.format("(%s*) nullptr", paramType.getContractType()) : String
                        .format("&%s_max", noQuoteField);
        String rule = isRange ? RANGE_CHECK : SIZE_CHECK;
        statements.add(String.format("Validator::%sCheck<%s>(%s, %s, %s, %s);", rule,
                paramType.getContractType(), fieldName, minStr, maxStr, fieldData));
        return statements;
    }
}
