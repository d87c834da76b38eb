/*
 * Maps each CDL type name to its Mychain WASM contract type, its Java type and the method names
 * used to read a value from JSON or a log, add it as a contract parameter, return it as output and
 * decode it from balJson. Lookup goes through getByCDLType, and the getters then hand out that
 * entry's fixed strings. Array and map entries carry only some of these names and leave the rest
 * empty.
 */
package com.alipay.chainstack.cdl.commons.model.enums;

import com.google.common.base.CaseFormat;

/**
 * mychain-Wasm 类型字典
 * <p>
 * cdl自定义类型和其他类型的对应关系
 * <p>
 * 包括：
 * <p>cdl类型 ：cdl文件定义的类型</p>
 * <p>合约变量类型 : 合约中对应的类型</p>
 * <p>java类型 ：cdl生成java时对应的类型</p>
 *
 */
public enum MychainWasmTypeDict {
    /**
     * Arguments follow constructor order: CDL type, contract type, Java type, JSON reader, log
     * reader, parameter adder, output expression, balJson decode method name.
     */
    STRING("string", "std::string", "String", "getString", "toString", "addString", "getString()", "getString"),
    /**
     * The output value is a call expression rather than a bare name: it narrows the returned
     * number to the Java type, here with byteValue() for byte.
     */
    UINT8("uint8", "uint8_t", "byte", "getUint8", "toUint8", "addUint8", "getUint8().byteValue()", "getByte"),
    INT8("int8", "int8_t", "byte", "getInt8", "toInt8", "addInt8", "getInt8().byteValue()", "getByte"),
    UINT16("uint16", "uint16_t", "short", "getUint16", "toUint16", "addUint16", "getUint16().shortValue()", "getShort"),
    INT16("int16", "int16_t", "short", "getInt16", "toInt16", "addInt16", "getInt16().shortValue()", "getShort"),
    UINT32("uint32", "uint32_t", "int", "getUint32", "toUint32", "addUint32", "getUint32().intValue()", "getInteger"),
    INT32("int32", "int32_t", "int", "getInt32", "toInt32", "addInt32", "getInt32().intValue()", "getInteger"),
    UINT64("uint64", "uint64_t", "long", "getUint64", "toUint64", "addUint64", "getUint64().longValue()", "getLong"),
    INT64("int64", "int64_t", "long", "getInt64", "toInt64", "addInt64", "getInt64().longValue()", "getLong"),
    /**
     * Boolean uses a different name per role: getBool reads JSON, toBoolean reads logs, addBool
     * adds params and getBoolean() produces output.
     */
    BOOLEAN("bool", "bool", "boolean", "getBool", "toBoolean", "addBool", "getBoolean()", "getBoolean"),
    // *_ARRAY 是数组类型
    STRING_ARRAY("[string]", "std::vector<std::string>", "List<String>", "getStringVector", "", "", "", "getString"),
    UINT64_ARRAY("[uint64]", "std::vector<uint64_t>", "List<Long>", "getUint64Vector", "", "", "", "getLong"),
    INT64_ARRAY("[int64]", "std::vector<int64_t>", "List<Long>", "getInt64Vector", "", "", "", "getLong"),
    UINT32_ARRAY("[uint32]", "std::vector<uint32_t>", "List<Integer>", "getUint32Vector", "", "", "", "getInteger"),
    INT32_ARRAY("[int32]", "std::vector<int32_t>", "List<Integer>", "getInt32Vector", "", "", "", "getInteger"),
    UINT16_ARRAY("[uint16]", "std::vector<uint16_t>", "List<Short>", "getUint16Vector", "", "", "", "getShort"),
    INT16_ARRAY("[int16]", "std::vector<int16_t>", "List<Short>", "getInt16Vector", "", "", "", "getShort"),
    UINT8_ARRAY("[uint8]", "std::vector<uint8_t>", "List<Byte>", "getUint8Vector", "", "", "", "getByte"),
    INT8_ARRAY("[int8]", "std::vector<int8_t>", "List<Byte>", "getInt8Vector", "", "", "", "getByte"),
    BOOLEAN_ARRAY("[bool]", "std::vector<bool>", "List<Boolean>", "getBoolVector", "", "", "", "getBoolean"),

    /**
     * MAP has every method name empty; only its CDL, contract and Java types are set.
     */
    MAP("map", "std::map", "Map", "", "", "", "", ""),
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
     * 从json代码中读出变量最终变量的方法名
     */
    private final String jsonReaderMethodName;

    /**
     * 从log读出变量的方法名
     */
    private final String logReaderMethodName;

    /**
     * 将param 添加到contract params 中使用的方法名
     */
    private final String wasmParamsMethodName;

    /**
     * 当作output 输出 返回使用的方法名
     */
    private final String wasmOutputMethodName;

    /**
     * balJson decode 需要的方法名字，用于根据类型调用对应方法接口
     */
    private final String balJsonDecodeMethodName;

    /**
     * The last argument is stored as balJsonDecodeMethodName; values are stored unchecked, so
     * empty strings pass straight through to the getters.
     */
    MychainWasmTypeDict(String cdlType, String contractType, String javaType, String jsonReaderMethodName, String logReaderMethodName,
                        String wasmParamsMethodName, String wasmOutputMethodName, String jsonDecodeName) {
        this.cdlType = cdlType;
        this.contractType = contractType;
        this.javaType = javaType;
        this.jsonReaderMethodName = jsonReaderMethodName;
        this.logReaderMethodName = logReaderMethodName;
        this.wasmParamsMethodName = wasmParamsMethodName;
        this.wasmOutputMethodName = wasmOutputMethodName;
        this.balJsonDecodeMethodName = jsonDecodeName;
    }

    /**
     * 根据cdl类型获取对应的字典
     *
     * @param cdlType cdl类型
     * @return MychainWasmTypeDict，cdl类型不存在时返回null
     */
    public static MychainWasmTypeDict getByCDLType(String cdlType) {
        // Prefix test first: any name starting with "map" resolves to MAP before the exact match;
        // null input throws NullPointerException.
        if (cdlType.startsWith(MAP_TYPE_PREFIX)) {
            return MychainWasmTypeDict.MAP;
        }
        // Exact, case-sensitive match in declaration order; unknown names return null.
        for (MychainWasmTypeDict mychainWasmTypeDict : MychainWasmTypeDict.values()) {
            if (mychainWasmTypeDict.cdlType.equals(cdlType)) {
                return mychainWasmTypeDict;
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

    public String getJsonReaderMethodName() {
        return jsonReaderMethodName;
    }

    public String getJavaType() {
        return javaType;
    }

    public String getJavaTypeWarp() {
        // Same boxing rule as the Aldaba dictionary: "int" becomes "Integer", and other names get
        // their first letter raised, so "short" becomes "Short".
        return CDL_INT_TYPE_NAME.equals(javaType) ? JAVA_INT_TYPE_NAME :
                CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_CAMEL, javaType);
    }


    /**
     * Returns an empty string for array and MAP entries.
     */
    public String getLogReaderMethodName() {
        return logReaderMethodName;
    }

    /**
     * Returns an empty string for array and MAP entries.
     */
    public String getWasmParamsMethodName() {
        return wasmParamsMethodName;
    }

    /**
     * Returns a fragment with its own call parentheses, e.g. "getUint32().intValue()" for UINT32,
     * and an empty string for array and MAP entries.
     */
    public String getWasmOutputMethodName() {
        return wasmOutputMethodName;
    }

    public String getBalJsonDecodeMethodName() {
        return balJsonDecodeMethodName;
    }

}
