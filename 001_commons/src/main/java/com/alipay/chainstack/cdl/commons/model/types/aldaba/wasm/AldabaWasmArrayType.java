/*
 * Represents a CDL array type written as "[item]" for the Aldaba C++ wasm target. The constructor
 * extracts the item text and resolves it once through CDLTypeFactory. Each rendering method then
 * wraps the item's own strings, giving std::vector<...> on the C++ side and List<...> on the Java
 * side.
 */
package com.alipay.chainstack.cdl.commons.model.types.aldaba.wasm;

import com.alipay.chainstack.cdl.commons.model.enums.ContractTypeEnum;
import com.alipay.chainstack.cdl.commons.model.types.CDLArrayType;
import com.alipay.chainstack.cdl.commons.model.types.CDLTypeFactory;

import org.apache.commons.lang3.StringUtils;

public class AldabaWasmArrayType extends BaseAldabaWasmCDLType implements CDLArrayType {

    private String                  cdlType;

    private String                  itemCdlType;

    private BaseAldabaWasmCDLType   itemType;

    public AldabaWasmArrayType(String cdlType) {
        this.cdlType = cdlType;
        // The item text is parsed before the factory lookup, so an invalid definition throws here;
        // for example, "[int8]" gives "int8".
        itemCdlType = parseItemCdlType(cdlType);
        // The cast assumes the factory returns a subclass of BaseAldabaWasmCDLType for
        // ALDABA_CPPWASM; any other result raises ClassCastException.
        this.itemType = (BaseAldabaWasmCDLType) CDLTypeFactory.get().getCDLType(ContractTypeEnum.ALDABA_CPPWASM, itemCdlType);
    }

    public static boolean isArrayType(String cdlType) {
        // Only the first and last characters are checked, so "[]" passes here and is rejected
        // later by the constructor.
        return (cdlType.startsWith("[") && cdlType.endsWith("]")) ? true : false;
    }

    @Override
    public String getCdlType() {
        return cdlType;
    }

    @Override
    public String getContractType() {
        // For example, "[uint8]" renders as std::vector<uint8_t>.
        return "std::vector<" + itemType.getContractType() + ">";
    }

    @Override
    public String getContractRawType() {     return "std::string";    }

    @Override
    public String getJavaType() {
        // The item's wrapper form is used because a generic argument needs a reference type;
        // "[bool]" gives List<Boolean>.
        return "List<" + itemType.getJavaTypeWrap() + ">";
    }

    @Override
    public String getJavaTypeWrap() {
        return "List<" + itemType.getJavaTypeWrap() + ">";
    }

    @Override
    public String getBalJsonDecodeMethodName() {
        return null;
    }

    @Override
    public String getChainApiJavaType() {
        return "List<" + itemType.getChainApiJavaTypeWrap() + ">";
    }

    @Override
    public String getChainApiJavaTypeWrap() {
        return "List<" + itemType.getChainApiJavaTypeWrap() + ">";
    }

    /**
     * FORMAT: [type]
     */
    private String parseItemCdlType(String arrayType) {
        String trim = arrayType.trim();
        if (!(trim.contains("[") && trim.contains("]"))) {
            throw new RuntimeException(String.format("不合法的Array类型定义: %s", arrayType));
        }
        // The text runs from the first '[' to the last ']', so a nested "[[int8]]" yields the item
        // text "[int8]".
        trim = trim.substring(trim.indexOf("[") + 1, trim.lastIndexOf("]"));
        if (StringUtils.isEmpty(trim)) {
            throw new RuntimeException("Array Value类型定义不能为空");
        }
        return trim;
    }

    public void setCdlType(String cdlType) {
        this.cdlType = cdlType;
    }

    public String getItemCdlType() {
        return itemCdlType;
    }

    public void setItemCdlType(String itemCdlType) {
        this.itemCdlType = itemCdlType;
    }

    @Override
    public BaseAldabaWasmCDLType getItemType() {
        return itemType;
    }

    public void setItemType(BaseAldabaWasmCDLType itemType) {
        this.itemType = itemType;
    }

    @Override
    public String getTypeEnum() {
        // Only arrays of basic items report TypeEnum.vector. Arrays of arrays, maps or structs
        // report TypeEnum.string, matching the std::string raw type.
        if (getItemType().ifBasic()) {
            return "TypeEnum.vector";
        } else {
            return "TypeEnum.string";
        }
    }
}
