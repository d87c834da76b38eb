/*
 * Builds the CDLType object for a type string under a given contract platform, through one shared
 * instance. getCDLType picks a platform-specific builder, and each builder tests the string in a
 * fixed order (basic, then map, then array) and falls back to a struct type for anything else.
 */
package com.alipay.chainstack.cdl.commons.model.types;

import com.alipay.chainstack.cdl.commons.model.enums.ContractTypeEnum;
import com.alipay.chainstack.cdl.commons.model.types.aldaba.wasm.AldabaWasmArrayType;
import com.alipay.chainstack.cdl.commons.model.types.aldaba.wasm.AldabaWasmBasicType;
import com.alipay.chainstack.cdl.commons.model.types.aldaba.wasm.AldabaWasmMapType;
import com.alipay.chainstack.cdl.commons.model.types.aldaba.wasm.AldabaWasmStructType;
import com.alipay.chainstack.cdl.commons.model.types.aldaba.wasm.BaseAldabaWasmCDLType;
import com.alipay.chainstack.cdl.commons.model.types.mychain.wasm.BaseMychainWasmCDLType;
import com.alipay.chainstack.cdl.commons.model.types.mychain.wasm.MychainWasmArrayType;
import com.alipay.chainstack.cdl.commons.model.types.mychain.wasm.MychainWasmBasicType;
import com.alipay.chainstack.cdl.commons.model.types.mychain.wasm.MychainWasmMapType;
import com.alipay.chainstack.cdl.commons.model.types.mychain.wasm.MychainWasmStructType;

public class CDLTypeFactory {

    /**
     * An eagerly created singleton with no other fields, so all callers share the same stateless
     * factory.
     */
    private static CDLTypeFactory cdlTypeFactory = new CDLTypeFactory();

    public static CDLTypeFactory get() {
        return CDLTypeFactory.cdlTypeFactory;
    }

    /**
     * 根据合约类型和cdl类型定义 实例化对应的CDLType
     *
     * @param contractType 合约类型
     * @param cType        cdl类型
     * @return CDLType子类实例
     */
    public CDLType getCDLType(ContractTypeEnum contractType, String cType) {
        // Any contract type other than ALDABA_CPPWASM, including MYCHAIN_CPPWASM, is built as a
        // Mychain type; a null contractType throws NullPointerException from the switch.
        switch (contractType) {
            case ALDABA_CPPWASM:
                return getAldabaCDLType(cType);
            case MYCHAIN_CPPWASM:
            default:
                return getMychainCDLType(cType);
        }
    }

    public BaseAldabaWasmCDLType getAldabaCDLType(String cType) {
        if (AldabaWasmBasicType.isBasicType(cType)) {
            return new AldabaWasmBasicType(cType);
        }
        if (AldabaWasmMapType.isMapType(cType)) {
            return new AldabaWasmMapType(cType);
        }
        if (MychainWasmArrayType.isArrayType(cType)) {
            return new AldabaWasmArrayType(cType);
        }
        return new AldabaWasmStructType(cType);
    }

    public BaseMychainWasmCDLType getMychainCDLType(String cType) {

        if (MychainWasmBasicType.isBasicType(cType)) {
            return new MychainWasmBasicType(cType);
        }
        if (MychainWasmMapType.isMapType(cType)) {
            return new MychainWasmMapType(cType);
        }
        if (MychainWasmArrayType.isArrayType(cType)) {
            return new MychainWasmArrayType(cType);
        }
        // Any string not recognised as basic, map or array is taken as a struct name, so an
        // unknown or misspelled type still yields a struct type rather than an error.
        return new MychainWasmStructType(cType);
    }
}
