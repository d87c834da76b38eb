/*
 * Non-blank check: the type check rejects non-string basic types and structs. getCppStatement
 * emits one NotBlankCheck call templated on the contract type.
 */
package com.alipay.chainstack.cdl.commons.model.validation;

import com.alipay.chainstack.cdl.commons.model.types.CDLBasicType;
import com.alipay.chainstack.cdl.commons.model.types.CDLType;

import java.util.Collections;
import java.util.List;

public class NotBlankRule extends BaseRule {
    public static final String KEYWORD = "notblank";

    public NotBlankRule(String value, CDLType paramType, boolean reversed) {
        super(KEYWORD, value, paramType, reversed);
    }

    @Override
    public List<String> getCppStatement(String fieldName, String fieldData) {
        return Collections.singletonList(String
                .format("Validator::NotBlankCheck<%s>(%s, %s);", paramType.getContractType(), fieldName,
                        fieldData));
    }

    @Override
    public void checkSupportedType() {
        // Basic types other than string are rejected, and so is any struct; non-basic, non-struct
        // types such as map or array pass.
        if (paramType.ifBasic() && !((CDLBasicType) paramType).ifString())
            throw new RuntimeException("不支持的参数校验方式：notblank仅支持string，map，array");
        if (paramType.ifStruct()) throw new RuntimeException("不支持的参数校验方式：notblank仅支持string，map，array");
    }
}
