/*
 * Common base for Mychain C++ WASM CDL types. Subclasses supply the code-generation strings
 * through the abstract name hooks. The kind checks below answer by instanceof against the concrete
 * subclasses, so a subclass of one of those counts as the same kind.
 */
package com.alipay.chainstack.cdl.commons.model.types.mychain.wasm;

import com.alipay.chainstack.cdl.commons.model.types.CDLType;

public abstract class BaseMychainWasmCDLType implements CDLType {

    public abstract String getJsonReaderMethodName();

    public abstract String getLogReaderMethodName();

    public abstract String getWasmParamsMethodName();

    public abstract String getWasmOutputMethodName();

    public abstract String getDefaultValue();

    public abstract String getDefaultContractValue();

    @Override
    public boolean ifMap() {
        return this instanceof MychainWasmMapType;
    }

    @Override
    public boolean ifArray() {
        return this instanceof MychainWasmArrayType;
    }

    @Override
    public boolean ifStruct() {
        return this instanceof MychainWasmStructType;
    }

    @Override
    public boolean ifBasic() {
        return this instanceof MychainWasmBasicType;
    }
}
