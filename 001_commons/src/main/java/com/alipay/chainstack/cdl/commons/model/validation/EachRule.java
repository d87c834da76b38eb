/*
 * Applies its child rules to every element of a collection. The constructor swaps the parameter
 * type for an array's item type or a map's value type, then runs the type check and parse itself.
 * As a result, the inherited parse builds the child rules against the element type, and any other
 * parameter type throws.
 */
package com.alipay.chainstack.cdl.commons.model.validation;

import com.alipay.chainstack.cdl.commons.model.types.CDLArrayType;
import com.alipay.chainstack.cdl.commons.model.types.CDLMapType;
import com.alipay.chainstack.cdl.commons.model.types.CDLType;
import com.alipay.chainstack.cdl.commons.validation.keyword.Keyword;

public class EachRule extends BaseNestedRule {
    public static final String KEYWORD = "each";

    public EachRule(String rawValue, CDLType paramType, boolean reversed) {
        this.reversed = reversed;
        this.keyword = Keyword.getByName(KEYWORD);
        this.rawValue = rawValue.trim();
        if (paramType.ifArray()) {
            this.paramType = ((CDLArrayType) paramType).getItemType();
        } else if (paramType.ifMap()) {
            this.paramType = ((CDLMapType) paramType).getValueType();
        } else {
            throw new RuntimeException("不支持的参数校验方式：each仅支持map，array");
        }
        checkSupportedType();
        parse();
    }
}
