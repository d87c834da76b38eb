/*
 * Boolean check for the value keyword, used both plain and negated: construction accepts only a
 * basic boolean parameter type and parses the raw text into a Boolean. getCppStatement then emits
 * one C++ ValueCheck<bool> call that compares the field with that parsed value.
 */
package com.alipay.chainstack.cdl.commons.model.validation;

import com.alipay.chainstack.cdl.commons.model.types.CDLBasicType;
import com.alipay.chainstack.cdl.commons.model.types.CDLType;

import java.util.Collections;
import java.util.List;

/**
 * note: both 'value' and '!value' point to this class.
 */
public class BaseBooleanRule extends BaseRule {

    private Boolean value;

    public BaseBooleanRule(String keyword, String value, CDLType paramType, boolean reversed) {
        super(keyword, value, paramType, reversed);
    }

    @Override
    public void checkSupportedType() {
        if (paramType.ifBasic() && ((CDLBasicType) paramType).ifBoolean()) return;
        throw new RuntimeException(
                String.format("unsupported type %s for rule %s", paramType.getCdlType(), keyword));
    }

    @Override
    public void parse() {
        // Boolean.parseBoolean yields true only for "true" in any letter case. Any other text,
        // such as "yes" or "1", becomes false rather than failing.
        value = Boolean.parseBoolean(rawValue);
    }

    public Boolean getValue() {
        return this.value;
    }

    @Override
    public List<String> getCppStatement(String fieldName, String fieldData) {
        return Collections.singletonList(String
                .format("Validator::ValueCheck<bool>(%s, %s, %s);", fieldName, value.toString(),
                        fieldData));
    }
}
