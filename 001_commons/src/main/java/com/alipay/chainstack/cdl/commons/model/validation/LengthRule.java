/*
 * Length rule for strings, maps and arrays: it reuses its parent's numeric comparison by checking
 * the size of the field instead of the field itself.
 */
package com.alipay.chainstack.cdl.commons.model.validation;

import com.alipay.chainstack.cdl.commons.model.enums.ContractTypeEnum;
import com.alipay.chainstack.cdl.commons.model.types.CDLBasicType;
import com.alipay.chainstack.cdl.commons.model.types.CDLType;
import com.alipay.chainstack.cdl.commons.model.types.CDLTypeFactory;
import com.alipay.chainstack.cdl.commons.model.types.mychain.wasm.MychainWasmBasicType;

import java.util.List;

/**
 * note: 'length' points to this class.
 */
public class LengthRule extends BaseNumberRule {
    public static final String KEYWORD = "length";

    public LengthRule(String rawValue, CDLType paramType, boolean reversed) {
        super(KEYWORD, rawValue, paramType, reversed);
    }

    @Override
    public void checkSupportedType() {
        // Accepts only a map, an array, or a basic type that is a string. Any other type raises a
        // RuntimeException.
        if (!paramType.ifMap() && !paramType.ifArray() &&
                !(paramType.ifBasic() && ((CDLBasicType) paramType).ifString())) {
            throw new RuntimeException("不支持的参数校验方式：length仅支持string, map，array");
        }
    }

    /**
     * let the object's size() do the work.
     */
    @Override
    public List<String> getCppStatement(String fieldName, String fieldData) {
        // Rewrites the data expression, so field data names becomes names.size(). The compared
        // type passed to the parent is the unsigned 64-bit type from the ALDABA_CPPWASM type set.
        return super.getCppStatement(fieldName, String.format("%s.size()", fieldData),
                CDLTypeFactory.get().getCDLType(ContractTypeEnum.ALDABA_CPPWASM,
                        MychainWasmBasicType.BasicTypeEnum.UINT64.getCdlType()), false);
    }
}
