/*
 * Represents a CDL map type for the wasm target. The key is always string, and the value type is
 * read from between the brackets and resolved through CDLTypeFactory. Rendering wraps the value's
 * strings in std::map<std::string,...> on the C++ side and Map<String,...> on the Java side.
 */
package com.alipay.chainstack.cdl.commons.model.types.aldaba.wasm;

import com.alipay.chainstack.cdl.commons.model.enums.ContractTypeEnum;
import com.alipay.chainstack.cdl.commons.model.types.CDLMapType;
import com.alipay.chainstack.cdl.commons.model.types.CDLTypeFactory;

import org.apache.commons.lang3.StringUtils;

public class AldabaWasmMapType extends BaseAldabaWasmCDLType implements CDLMapType {

    private String                    cdlType;

    private String                    keyCdlType;

    private String                    valueCdlType;

    /**
     * key类型，为 string
     */
    private BaseAldabaWasmCDLType     keyType;

    private BaseAldabaWasmCDLType     valueType;

    public AldabaWasmMapType(String cdlType) {
        this.cdlType = cdlType;
        // The key is fixed to string whatever the text says, and it is built directly rather than
        // through the factory.
        keyCdlType = "string";
        this.keyType = new AldabaWasmBasicType(keyCdlType);
        // For example, "map[uint32]" gives the value text "uint32"; missing brackets or an empty
        // value throw.
        this.valueCdlType = parseValueCdlType(cdlType);
        this.valueType = (BaseAldabaWasmCDLType) CDLTypeFactory.get().getCDLType(ContractTypeEnum.ALDABA_CPPWASM, valueCdlType);
    }

    public static boolean isMapType(String cdlType) {
        // Only the prefix is checked, so any name starting with "map" counts as a map here. Such a
        // name without brackets then fails in the constructor.
        return cdlType.startsWith("map") ? true : false;
    }

    @Override
    public String getCdlType() {
        return cdlType;
    }

    @Override
    public String getContractType() {
        // For example, "map[bool]" renders as std::map<std::string,bool>.
        return "std::map<std::string," + valueType.getContractType() + ">";
    }

    @Override
    public String getJavaType() {
        return "Map<String," + valueType.getJavaTypeWrap() + ">";
    }
    @Override
    public String getContractRawType() {     return "std::string";    }
    @Override
    public String getJavaTypeWrap() {        return getJavaType();    }
    @Override
    public String getBalJsonDecodeMethodName() {    return null;    }
    @Override
    public String getChainApiJavaType() {
        return "Map<String," + valueType.getChainApiJavaTypeWrap() + ">";
    }

    @Override
    public String getChainApiJavaTypeWrap() {
        return "Map<String," + valueType.getChainApiJavaTypeWrap() + ">";
    }

    /** 只需要取 [] 内的 value 类型
     */
    private String parseValueCdlType(String cdlType) {
        String trim = cdlType.trim();
        if (!(trim.contains("[") && trim.contains("]"))) {
            throw new RuntimeException(String.format("不合法的Map类型定义: %s", cdlType));
        }
        // The text runs from the first '[' to the last ']', so "map[map[int8]]" yields
        // "map[int8]".
        trim = trim.substring(trim.indexOf("[") + 1, trim.lastIndexOf("]"));
        if (StringUtils.isEmpty(trim)) {
            throw new RuntimeException("Map Value类型定义不能为空");
        }
        return trim;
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

    public void setValueCdlType(String valueCdlType) {
        this.valueCdlType = valueCdlType;
    }

    @Override
    public BaseAldabaWasmCDLType getKeyType() {
        return keyType;
    }

    public void setKeyType(BaseAldabaWasmCDLType keyType) {
        this.keyType = keyType;
    }

    @Override
    public BaseAldabaWasmCDLType getValueType() {
        return valueType;
    }

    public void setValueType(BaseAldabaWasmCDLType valueType) {
        this.valueType = valueType;
    }

    @Override
    public String getTypeEnum() {
        // Only maps with basic values report TypeEnum.map. Maps with array, map or struct values
        // report TypeEnum.string.
        if (getValueType().ifBasic()) {
            return "TypeEnum.map";
        } else {
            return "TypeEnum.string";
        }
    }
}
