/*
 * Serves as the shared base of the four wasm type classes. Kind queries are answered by instanceof
 * against the concrete classes, so a subclass of, for example, AldabaWasmArrayType also reports
 * ifArray. The array and map classes call ifBasic on their element types to choose their own
 * TypeEnum.
 */
package com.alipay.chainstack.cdl.commons.model.types.aldaba.wasm;

import com.alipay.chainstack.cdl.commons.model.types.CDLType;

public abstract class BaseAldabaWasmCDLType implements CDLType {

    @Override
    public boolean ifMap() {
        return this instanceof AldabaWasmMapType;
    }

    @Override
    public boolean ifArray() {
        return this instanceof AldabaWasmArrayType;
    }

    @Override
    public boolean ifStruct() {
        return this instanceof AldabaWasmStructType;
    }

    @Override
    public boolean ifBasic() {
        return this instanceof AldabaWasmBasicType;
    }

    /**
     * This returns Java source text such as "TypeEnum.uint8_t", not an enum value.
     */
    public abstract String getTypeEnum();

}
