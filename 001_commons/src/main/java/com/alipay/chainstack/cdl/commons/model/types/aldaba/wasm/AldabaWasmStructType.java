/*
 * Treats any CDL name that is not an array, map or basic type as a user struct. The C++ type is
 * the name itself, and the Java names append DO or ChainApiDO; for example, Order becomes OrderDO
 * and OrderChainApiDO. Both the raw type and the TypeEnum are string.
 */
package com.alipay.chainstack.cdl.commons.model.types.aldaba.wasm;

public class AldabaWasmStructType extends BaseAldabaWasmCDLType{

    private String cdlType;

    public AldabaWasmStructType(String cdlType) {
        this.cdlType = cdlType;
    }
    /** other than (Array or Map or Basic Type )
     */
    public static boolean isStructType(String cdlType) {
        // A name is a struct exactly when all three other checks reject it.
        return (!AldabaWasmArrayType.isArrayType(cdlType) && !AldabaWasmMapType.isMapType(cdlType) && !AldabaWasmBasicType.isBasicType(cdlType)) ? true : false;
    }
    @Override
    public String getCdlType() {
        return cdlType;
    }
    @Override
    public String getContractType() {
        return cdlType;
    }
    @Override
    public String getContractRawType() {     return "std::string";    }
    @Override
    public String getJavaType() {
        return cdlType + "DO";
    }
    @Override
    public String getJavaTypeWrap() {
        return cdlType + "DO";
    }
    @Override
    public String getBalJsonDecodeMethodName() {    return null;    }
    @Override
    public String getChainApiJavaType() {
        return cdlType + "ChainApiDO";
    }
    @Override
    public String getChainApiJavaTypeWrap() {
        return cdlType + "ChainApiDO";
    }

    @Override
    public String getTypeEnum() {
        return "TypeEnum.string";
    }

}
