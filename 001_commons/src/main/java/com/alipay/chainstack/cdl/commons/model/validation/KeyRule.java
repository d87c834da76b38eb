/*
 * Applies rules to a map's keys. checkSupportedType rejects any non-map parameter. parse builds
 * the child rules against the MYCHAIN_CPPWASM string type instead of the map type, so keys are
 * always checked as strings.
 */
package com.alipay.chainstack.cdl.commons.model.validation;

import com.alipay.chainstack.cdl.commons.model.enums.ContractTypeEnum;
import com.alipay.chainstack.cdl.commons.model.types.CDLType;
import com.alipay.chainstack.cdl.commons.model.types.CDLTypeFactory;
import com.alipay.chainstack.cdl.commons.model.types.mychain.wasm.MychainWasmBasicType;
import com.alipay.chainstack.cdl.commons.validation.RuleParser;

public class KeyRule extends BaseNestedRule {
    public static final String KEYWORD = "key";

    public KeyRule(String value, CDLType paramType, boolean reversed) {
        super(KEYWORD, value, paramType, reversed);
    }

    @Override
    public void parse() {
        RuleParser parser = new RuleParser();
        // Unlike the inherited parse, this version does not reject nested child rules.
        groupRules = parser.parse(CDLTypeFactory.get()
                        .getCDLType(ContractTypeEnum.MYCHAIN_CPPWASM,
                                MychainWasmBasicType.BasicTypeEnum.STRING.getCdlType()),
                rawValue);
    }

    @Override
    public void checkSupportedType() {
        if (!paramType.ifMap()) {
            throw new RuntimeException("不支持的参数校验方式：key仅支持map");
        }
    }
}
