/*
 * Treats any CDL name that is not an array, map or basic type as a user-defined struct and derives
 * generated names from fixed affixes. For example, "Order" gives model::Order in C++, OrderDO in
 * Java and OrderChainApiDO for the chain API, with defaults new OrderDO() and model::BuildOrder().
 */
package com.alipay.chainstack.cdl.commons.model.types.mychain.wasm;

public class MychainWasmStructType extends BaseMychainWasmCDLType {

    private String cdlType;

    public MychainWasmStructType(String cdlType) {
        this.cdlType = cdlType;
    }

    public static boolean isStructType(String cdlType) {
        // The fallback case: bracketed names, names starting with "map" and the scalar names are
        // excluded, and everything else is a struct, so a name like "uint" that matches no enum
        // entry becomes a struct.
        return !MychainWasmArrayType.isArrayType(cdlType) && !MychainWasmMapType.isMapType(cdlType) && !MychainWasmBasicType.isBasicType(cdlType);
    }

    @Override
    public String getCdlType() {
        return cdlType;
    }

    @Override
    public String getContractType() {
        return "model::" + cdlType;
    }

    @Override
    public String getContractRawType() {
        return "std::string";
    }

    @Override
    public String getJavaType() {
        return cdlType + "DO";
    }

    @Override
    public String getJavaTypeWrap() {
        return cdlType + "DO";
    }

    @Override
    public String getChainApiJavaType() {
        return cdlType + "ChainApiDO";
    }

    @Override
    public String getChainApiJavaTypeWrap() {
        return cdlType + "ChainApiDO";
    }

    @Override
    public String getJsonReaderMethodName() {
        return null;
    }

    @Override
    public String getLogReaderMethodName() {
        return null;
    }

    @Override
    public String getWasmParamsMethodName() {
        return null;
    }

    @Override
    public String getWasmOutputMethodName() {
        return null;
    }

    @Override
    public String getDefaultValue() {
        // Builds on getJavaType, so the Java default always instantiates the DO class.
        return String.format("new %s()", getJavaType());
    }

    @Override
    public String getDefaultContractValue() {
        return String.format("model::Build%s()", getCdlType());
    }

    @Override
    public String getBalJsonDecodeMethodName() {
        return null;
    }

}
