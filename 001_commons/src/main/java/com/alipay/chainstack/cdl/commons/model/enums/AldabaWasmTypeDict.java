/*
 * Maps each CDL type name to its Aldaba WASM contract type, its Java type, a balJson decode method
 * name and a format template that wraps a decoded value in Java code. Callers look up an entry
 * with getByCDLType, then read names through the getters or fill the template with
 * getBalDecodeWrapperString. Every entry is a fixed constant, so nothing here changes after class
 * loading.
 */
package com.alipay.chainstack.cdl.commons.model.enums;

import com.google.common.base.CaseFormat;

/**
 * aldabaWasm 类型字典
 * <p>
 * cdl自定义类型和其他类型的对应关系
 * <p>
 * 包括：
 * <p>cdl类型 ：cdl文件定义的类型</p>
 * <p>合约变量类型 : 合约中对应的类型</p>
 * <p>java类型 ：cdl生成java时对应的类型</p>
 * <p>balDecodeWrapperString : balJson decode后string 到对应java 类型的转换字符串
 *
 */
public enum AldabaWasmTypeDict {
    /**
     * Arguments follow constructor order: CDL type, contract type, Java type, balJson decode
     * method name, then a wrapper template whose single %s receives the decoded expression.
     */
    STRING("string", "std::string", "String", "getString", "(byte[]) %s"),
    UINT8("uint8", "uint8_t", "byte", "getByte", "(byte) %s"),
    INT8("int8", "int8_t", "byte", "getByte", "(byte) %s"),
    UINT16("uint16", "uint16_t", "short", "getShort", "(short) %s"),
    INT16("int16", "int16_t", "short", "getShort", "(short) %s"),
    UINT32("uint32", "uint32_t", "int", "getInteger", "(int) %s"),
    INT32("int32", "int32_t", "int", "getInteger", "(int) %s"),
    UINT64("uint64", "uint64_t", "long", "getLong", "(long) %s"),
    INT64("int64", "int64_t", "long", "getLong", "(long) %s"),
    BOOLEAN("bool", "bool", "boolean", "getBoolean", "(boolean) %s"),
    /**
     * Account, contract and asset values become Java strings by hex-encoding the decoded bytes;
     * content "v" yields Hex.toHexString((byte[]) v).
     */
    ACCOUNT("account", "Account", "String", "getString", "Hex.toHexString((byte[]) %s)"),
    CONTRACT("contract", "Contract", "String", "getString", "Hex.toHexString((byte[]) %s)"),
    ASSET("asset", "Asset", "String", "getString", "Hex.toHexString((byte[]) %s)"),
    // *_ARRAY 是数组类型
    STRING_ARRAY("[string]", "std::vector<std::string>", "List<String>", "getString", "new String((byte[]) %s, StandardCharsets.UTF_8)"),
    UINT64_ARRAY("[uint64]", "std::vector<uint64_t>", "List<Long>", "getLong", "(long) %s"),
    INT64_ARRAY("[int64]", "std::vector<int64_t>", "List<Long>", "getLong", "(long) %s"),
    UINT32_ARRAY("[uint32]", "std::vector<uint32_t>", "List<Integer>", "getInteger", "(int) %s"),
    INT32_ARRAY("[int32]", "std::vector<int32_t>", "List<Integer>", "getInteger", "(int) %s"),
    UINT16_ARRAY("[uint16]", "std::vector<uint16_t>", "List<Short>", "getShort", "(short) %s"),
    INT16_ARRAY("[int16]", "std::vector<int16_t>", "List<Short>", "getShort", "(short) %s"),
    UINT8_ARRAY("[uint8]", "std::vector<uint8_t>", "List<Byte>", "getByte", "(byte) %s"),
    INT8_ARRAY("[int8]", "std::vector<int8_t>", "List<Byte>", "getByte", "(byte) %s"),
    BOOLEAN_ARRAY("[bool]", "std::vector<bool>", "List<Boolean>", "getBoolean", "(boolean) %s"),
    ACCOUNT_ARRAY("[account]", "std::vector<Account>", "List<String>", "getString", "Hex.toHexString((byte[]) %s)"),
    CONTRACT_ARRAY("[contract]", "std::vector<Contract>", "List<String>", "getString", "Hex.toHexString((byte[]) %s)"),
    ASSET_ARRAY("[asset]", "std::vector<Asset>", "List<String>", "getString", "Hex.toHexString((byte[]) %s)"),

    /**
     * MAP has an empty decode name and template, so getBalDecodeWrapperString returns an empty
     * string for it whatever content is passed.
     */
    MAP("map", "std::map", "Map", "", ""),
    ;
    /**
     * map 类型前缀
     */
    private static final String MAP_TYPE_PREFIX = "map";
    /**
     * cdl 中 integer类型名
     */
    private static final String CDL_INT_TYPE_NAME = "int";
    /**
     * java 中基本类型Integer无法通过首字母大写实现
     */
    private static final String JAVA_INT_TYPE_NAME = "Integer";

    /**
     * cdl类型
     */
    private final String cdlType;

    /**
     * 合约变量类型
     */
    private final String contractType;

    /**
     * 基本java类型
     */
    private final String javaType;

    /**
     * balJson decode 需要的方法名字，用于根据类型调用对应方法接口
     */
    private final String balJsonDecodeMethodName;

    /**
     * Format template with exactly one %s placeholder, filled by getBalDecodeWrapperString.
     */
    private final String balDecodeWrapperString;


    /**
     * The fourth argument is stored as balJsonDecodeMethodName and the fifth as the template;
     * nothing is checked, so empty strings stay empty.
     */
    AldabaWasmTypeDict(String cdlType, String contractType, String javaType, String jsonDecodeMethodName, String balDecodeWrapperString) {
        this.cdlType = cdlType;
        this.contractType = contractType;
        this.javaType = javaType;
        this.balDecodeWrapperString = balDecodeWrapperString;
        this.balJsonDecodeMethodName = jsonDecodeMethodName;
    }

    /**
     * 根据cdl类型获取对应的字典
     *
     * @param cdlType cdl类型
     * @return AldabaWasmTypeDict，cdl类型不存在时返回null
     */
    public static AldabaWasmTypeDict getByCDLType(String cdlType) {
        // The prefix test runs before the exact match, so any name starting with "map" resolves to
        // MAP; a null cdlType throws NullPointerException here.
        if (cdlType.startsWith(MAP_TYPE_PREFIX)) {
            return AldabaWasmTypeDict.MAP;
        }
        // Exact, case-sensitive match in declaration order; an unknown name such as "uint128"
        // returns null, so callers must handle null.
        for (AldabaWasmTypeDict typeDict : AldabaWasmTypeDict.values()) {
            if (typeDict.cdlType.equals(cdlType)) {
                return typeDict;
            }
        }
        return null;
    }

    public String getCdlType() {
        return cdlType;
    }

    public String getContractType() {
        return contractType;
    }

    public String getJavaType() {
        return javaType;
    }

    public String getJavaTypeWarp() {
        // Boxes the Java type name: "int" maps to "Integer" because raising the first letter would
        // give "Int"; otherwise "long" gives "Long" and "boolean" gives "Boolean", while "String"
        // is unchanged.
        return CDL_INT_TYPE_NAME.equals(javaType) ? JAVA_INT_TYPE_NAME :
                CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_CAMEL, javaType);
    }

    public String getBalDecodeWrapperString(String content) {
        // Substitutes content into the template, e.g. UINT16 with "x" gives "(short) x".
        return String.format(balDecodeWrapperString, content);
    }

    public String getBalJsonDecodeMethodName() {
        return balJsonDecodeMethodName;
    }
}
