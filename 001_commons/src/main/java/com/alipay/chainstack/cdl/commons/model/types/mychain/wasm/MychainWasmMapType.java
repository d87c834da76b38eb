/*
 * Models a CDL map type such as "map[uint32]" for Mychain C++ WASM code generation; the brackets
 * hold only the value type, and keys are always strings. The constructor fixes the key as the
 * basic string type, strips the brackets, and resolves the value through CDLTypeFactory. The
 * getters wrap the value's names, so "map[uint32]" becomes std::map<std::string,uint32_t> and
 * Map<String,BigInteger>. Nested values recurse: "map[[bool]]" has the value type "[bool]".
 */
package com.alipay.chainstack.cdl.commons.model.types.mychain.wasm;

import com.alipay.chainstack.cdl.commons.model.enums.ContractTypeEnum;
import com.alipay.chainstack.cdl.commons.model.types.CDLMapType;
import com.alipay.chainstack.cdl.commons.model.types.CDLTypeFactory;

import org.apache.commons.lang3.StringUtils;

public class MychainWasmMapType extends BaseMychainWasmCDLType implements CDLMapType {

    private String cdlType;
    private String keyCdlType;
    private String valueCdlType;
    private BaseMychainWasmCDLType keyType;
    private BaseMychainWasmCDLType valueType;

    public MychainWasmMapType(String cdlType) {
        this.cdlType = cdlType;
        this.keyCdlType = "string"; // only string keys are supported
        // Built directly rather than through the factory, because the key is always the basic
        // string type.
        this.keyType = new MychainWasmBasicType(this.keyCdlType);
        this.valueCdlType = parseValueCdlType(cdlType);
        // The cast assumes the factory returns a Mychain WASM type; the resolved valueType, not
        // valueCdlType, drives every getter.
        this.valueType =
            (BaseMychainWasmCDLType) CDLTypeFactory.get().getCDLType(ContractTypeEnum.MYCHAIN_CPPWASM, this.valueCdlType);
    }

    public static boolean isMapType(String cdlType) {
        // Matches any name beginning with "map", with or without brackets. A bracketless "map"
        // then fails in parseValueCdlType, and isStructType treats every such name as a
        // non-struct.
        return cdlType.startsWith("map");
    }

    @Override
    public String getCdlType() {
        return cdlType;
    }

    @Override
    public String getContractType() {
        return "std::map<std::string," + valueType.getContractType() + ">";
    }

    /**
     * 走到这里的,都是wrap
     */
    @Override
    public String getJavaType() {
        // Uses the value's wrapper name as the generic argument; getJavaTypeWrap returns this same
        // string.
        return "Map<String," + valueType.getJavaTypeWrap() + ">";
    }

    @Override
    public String getContractRawType() {
        return "std::string";
    }

    @Override
    public String getJavaTypeWrap() {
        return getJavaType();
    }

    @Override
    public String getChainApiJavaType() {
        return "Map<String," + valueType.getChainApiJavaTypeWrap() + ">";
    }

    @Override
    public String getChainApiJavaTypeWrap() {
        return "Map<String," + valueType.getChainApiJavaTypeWrap() + ">";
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
        return "new HashMap<>()";
    }

    @Override
    public String getDefaultContractValue() {
        return "{}";
    }

    @Override
    public String getBalJsonDecodeMethodName() {
        return null;
    }

    /**
     * Same rule as for arrays: takes the text between the first "[" and the last "]" after
     * trimming and rejects only zero-length content, so "map[]" throws.
     */
    private String parseValueCdlType(String mapType) {
        String trimmed = mapType.trim();
        if (trimmed.contains("[") && trimmed.contains("]")) {
            trimmed = trimmed.substring(trimmed.indexOf("[") + 1, trimmed.lastIndexOf("]"));
            if (StringUtils.isEmpty(trimmed)) {
                throw new RuntimeException("Map Value类型定义不能为空");
            }
            return trimmed;
        } else {
            throw new RuntimeException(String.format("不合法的Map类型定义: %s", mapType));
        }
    }

    public void setCdlType(String cdlType) {
        this.cdlType = cdlType;
    }

    public String getKeyCdlType() {
        return keyCdlType;
    }

    public void setKeyCdlType(String keyCdlType) {
        this.keyCdlType = keyCdlType;
    }

    public String getValueCdlType() {
        return valueCdlType;
    }

    /**
     * Updates only the stored name; valueType is not re-resolved, so the generated names are
     * unchanged.
     */
    public void setValueCdlType(String valueCdlType) {
        this.valueCdlType = valueCdlType;
    }

    @Override
    public BaseMychainWasmCDLType getKeyType() {
        return keyType;
    }

    public void setKeyType(BaseMychainWasmCDLType keyType) {
        this.keyType = keyType;
    }

    @Override
    public BaseMychainWasmCDLType getValueType() {
        return valueType;
    }

    public void setValueType(BaseMychainWasmCDLType valueType) {
        this.valueType = valueType;
    }
}
