package com.alipay.chainstack.cdl.commons.utils;

import com.alipay.chainstack.cdl.commons.model.types.CDLArrayType;
import com.alipay.chainstack.cdl.commons.model.types.CDLMapType;
import com.alipay.chainstack.cdl.commons.model.types.CDLType;

/**
 * CDL type helpers.
 *
 */
public final class CDLTypeUtils {

    private CDLTypeUtils() {
    }

    /**
     * unwrap array items and map values until a basic or struct type is reached.
     *
     * @param cdlType cdl type
     * @return basic or struct type
     */
    public static CDLType getRealType(CDLType cdlType) {
        CDLType realType = cdlType;
        while (realType != null && (realType.ifArray() || realType.ifMap())) {
            realType = realType.ifArray() ? ((CDLArrayType) realType).getItemType()
                : ((CDLMapType) realType).getValueType();
        }
        return realType;
    }
}
