/*
 * Models a CDL array type, written as an item type in square brackets such as "[uint32]", for
 * Mychain C++ WASM code generation. The constructor strips the brackets and resolves the item type
 * through CDLTypeFactory. The type-name getters then wrap the item's names, so nesting recurses:
 * "[[bool]]" resolves "[bool]", giving std::vector<std::vector<bool>> and List<List<Boolean>>.
 * Per-element reader and writer method names are null here, unlike basic types.
 */
package com.alipay.chainstack.cdl.commons.model.types.mychain.wasm;

import com.alipay.chainstack.cdl.commons.model.enums.ContractTypeEnum;
import com.alipay.chainstack.cdl.commons.model.types.CDLArrayType;
import com.alipay.chainstack.cdl.commons.model.types.CDLTypeFactory;

import org.apache.commons.lang3.StringUtils;

public class MychainWasmArrayType extends BaseMychainWasmCDLType implements CDLArrayType {

    private String cdlType;
    private String itemCdlType;
    private BaseMychainWasmCDLType itemType;

    public MychainWasmArrayType(String cdlType) {
        this.cdlType = cdlType;
        // Parsing runs before resolution, so an empty or bracketless definition throws before the
        // factory is called.
        this.itemCdlType = parseItemCdlType(cdlType);
        // The cast assumes the factory returns a Mychain WASM type for MYCHAIN_CPPWASM; the
        // getters read this resolved itemType, not itemCdlType.
        this.itemType =
            (BaseMychainWasmCDLType) CDLTypeFactory.get().getCDLType(ContractTypeEnum.MYCHAIN_CPPWASM, this.itemCdlType);
    }

    /**
     * Checks only the first and last characters without trimming, so " [uint8]" with a leading
     * space does not count as an array here.
     */
    public static boolean isArrayType(String cdlType) {
        return cdlType.startsWith("[") && cdlType.endsWith("]");
    }

    @Override
    public String getCdlType() {
        return cdlType;
    }

    @Override
    public String getContractType() {
        return "std::vector<" + itemType.getContractType() + ">";
    }

    @Override
    public String getContractRawType() {
        return "std::string";
    }

    /**
     * Uses the item's wrapper name as the generic argument, since generics cannot take primitives;
     * for "[uint8]" this gives List<BigInteger>.
     */
    @Override
    public String getJavaType() {
        return "List<" + itemType.getJavaTypeWrap() + ">";
    }

    @Override
    public String getJavaTypeWrap() {
        return "List<" + itemType.getJavaTypeWrap() + ">";
    }

    @Override
    public String getChainApiJavaType() {
        return "List<" + itemType.getChainApiJavaTypeWrap() + ">";
    }

    @Override
    public String getChainApiJavaTypeWrap() {
        return "List<" + itemType.getChainApiJavaTypeWrap() + ">";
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
        return "new ArrayList<>()";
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
     * Takes the text between the first "[" and the last "]" after trimming. Only zero-length
     * content is rejected, so "[ ]" passes a single space on to the factory.
     */
    private String parseItemCdlType(String arrayType) {
        String trimmed = arrayType.trim();
        if (trimmed.contains("[") && trimmed.contains("]")) {
            trimmed = trimmed.substring(trimmed.indexOf("[") + 1, trimmed.lastIndexOf("]"));
            if (StringUtils.isEmpty(trimmed)) {
                throw new RuntimeException("Array Value类型定义不能为空");
            }
            return trimmed;
        } else {
            throw new RuntimeException(String.format("不合法的Array类型定义: %s", arrayType));
        }
    }

    public void setCdlType(String cdlType) {
        this.cdlType = cdlType;
    }

    public String getItemCdlType() {
        return itemCdlType;
    }

    /**
     * Changes only the stored name; itemType is not re-resolved, so the generated type names stay
     * those of the old item.
     */
    public void setItemCdlType(String itemCdlType) {
        this.itemCdlType = itemCdlType;
    }

    @Override
    public BaseMychainWasmCDLType getItemType() {
        return itemType;
    }

    public void setItemType(BaseMychainWasmCDLType itemType) {
        this.itemType = itemType;
    }
}
