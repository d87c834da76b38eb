/*
 * Models the fixed set of CDL scalar types for Mychain C++ WASM code generation. Each instance
 * wraps one BasicTypeEnum entry, found by its CDL name, and every getter reads a column of that
 * entry. The enum table is therefore the single place that maps a CDL name to its C++ type, Java
 * type, reader and writer method names, and default literals. isBasicType lets callers test a name
 * before constructing, and the struct check relies on it.
 */
package com.alipay.chainstack.cdl.commons.model.types.mychain.wasm;

import com.alipay.chainstack.cdl.commons.model.types.CDLBasicType;
import com.google.common.base.CaseFormat;

public class MychainWasmBasicType extends BaseMychainWasmCDLType implements CDLBasicType {

    private MychainWasmBasicType.BasicTypeEnum basicTypeEnum;

    public MychainWasmBasicType(String cdlType) {
        // An unknown name leaves basicTypeEnum null, so any later getter throws
        // NullPointerException; test the name with isBasicType first.
        this.basicTypeEnum = MychainWasmBasicType.BasicTypeEnum.getByCDLType(cdlType);
    }

    public static boolean isBasicType(String cdlType) {
        return null != MychainWasmBasicType.BasicTypeEnum.getByCDLType(cdlType);
    }


    @Override
    public boolean ifNumber() {
        return getCdlType().equals(BasicTypeEnum.UINT8.cdlType)
        || getCdlType().equals(BasicTypeEnum.UINT16.cdlType)
        || getCdlType().equals(BasicTypeEnum.UINT32.cdlType)
        || getCdlType().equals(BasicTypeEnum.UINT64.cdlType)
        || getCdlType().equals(BasicTypeEnum.INT8.cdlType)
        || getCdlType().equals(BasicTypeEnum.INT16.cdlType)
        || getCdlType().equals(BasicTypeEnum.INT32.cdlType)
        || getCdlType().equals(BasicTypeEnum.INT64.cdlType);
    }

    @Override
    public boolean ifBoolean() {
        // Compares against BOOLEAN's CDL name, which is spelled "bool".
        return BasicTypeEnum.BOOLEAN.getCdlType().equals(getCdlType());
    }

    @Override
    public boolean ifString() {
        return BasicTypeEnum.STRING.getCdlType().equals(getCdlType());
    }

    @Override
    public String getCdlType() {
        return basicTypeEnum.getCdlType();
    }

    @Override
    public String getContractType() {
        return basicTypeEnum.getContractType();
    }

    @Override
    public String getContractRawType() {
        // Scalars report their own C++ type as the raw type, whereas arrays, maps and structs
        // report std::string.
        return basicTypeEnum.getContractType();
    }

    /**
     * 所有类型都用wrap
     */
    @Override
    public String getJavaType() {
        return basicTypeEnum.getJavaType();
    }

    @Override
    public String getJavaTypeWrap() {
        return basicTypeEnum.getJavaTypeWarp();
    }

    @Override
    public String getChainApiJavaType() {
        // For scalars the chain API names match the plain Java names; among the types here, only
        // structs give the two different names.
        return basicTypeEnum.getJavaType();
    }

    @Override
    public String getChainApiJavaTypeWrap() {
        return basicTypeEnum.getJavaTypeWarp();
    }

    @Override
    public String getJsonReaderMethodName() {
        return basicTypeEnum.getJsonReaderMethodName();
    }

    @Override
    public String getLogReaderMethodName() {
        return basicTypeEnum.getLogReaderMethodName();
    }

    @Override
    public String getWasmParamsMethodName() {
        return basicTypeEnum.getWasmParamsMethodName();
    }

    @Override
    public String getWasmOutputMethodName() {
        return basicTypeEnum.getWasmOutputMethodName();
    }

    @Override
    public String getBalJsonDecodeMethodName() {
        return basicTypeEnum.getBalJsonDecodeMethodName();
    }

    @Override
    public String getDefaultValue() {
        return basicTypeEnum.getDefaultValue();
    }

    @Override
    public String getDefaultContractValue() {
        return basicTypeEnum.getDefaultContractValue();
    }

    public enum BasicTypeEnum {

        /**
         * Columns in order: CDL name, C++ type, Java type, JSON reader, log reader, WASM params
         * method, WASM output method, BAL JSON decode method, Java default literal, C++ default
         * literal. The WASM output entry already carries its call parentheses, e.g. "getUint8()",
         * while the other method columns are bare names.
         */
        STRING("string", "std::string", "String", "GetString", "toString", "addString", "getString()", "getString", "\"\"", "\"\""),

        /**
         * Every integer width from 8 to 64 bits maps to BigInteger on the Java side, with default
         * BigInteger.ZERO in Java and 0 in C++, so uint64 values above Long.MAX_VALUE still fit.
         */
        UINT8("uint8", "uint8_t", "BigInteger", "GetUint8", "toUint8", "addUInt8", "getUint8()", "getBigInteger", "BigInteger.ZERO", "0"),
        INT8("int8", "int8_t", "BigInteger", "GetInt8", "toInt8", "addInt8", "getInt8()", "getBigInteger", "BigInteger.ZERO", "0"),
        UINT16("uint16", "uint16_t", "BigInteger", "GetUint16", "toUint16", "addUInt16", "getUint16()", "getBigInteger", "BigInteger.ZERO", "0"),
        INT16("int16", "int16_t", "BigInteger", "GetInt16", "toInt16", "addInt16", "getInt16()", "getBigInteger", "BigInteger.ZERO", "0"),
        UINT32("uint32", "uint32_t", "BigInteger", "GetUint32", "toUint32", "addUInt32", "getUint32()", "getBigInteger", "BigInteger.ZERO", "0"),
        INT32("int32", "int32_t", "BigInteger", "GetInt32", "toInt32", "addInt32", "getInt32()", "getBigInteger", "BigInteger.ZERO", "0"),
        UINT64("uint64", "uint64_t", "BigInteger", "GetUint64", "toUint64", "addUInt64", "getUint64()", "getBigInteger", "BigInteger.ZERO", "0"),
        INT64("int64", "int64_t", "BigInteger", "GetInt64", "toInt64", "addInt64", "getInt64()", "getBigInteger","BigInteger.ZERO", "0"),

        BOOLEAN("bool", "bool", "Boolean", "GetBool", "toBoolean", "addBool", "getBoolean()", "getBoolean", "false", "false");

        private final String cdlType;
        private final String contractType;
        private final String javaType;
        private final String jsonReaderMethodName;
        private final String logReaderMethodName;
        private final String wasmParamsMethodName;
        private final String wasmOutputMethodName;
        private final String balJsonDecodeMethodName;
        /**
         * Holds Java source text rather than a value; for example, UINT8 holds the text
         * BigInteger.ZERO, which is pasted into generated code.
         */
        private final String defaultValue;
        private final String defaultContractValue;

        BasicTypeEnum(String cdlType, String contractType, String javaType, String jsonReaderMethodName, String logReaderMethodName,
                      String wasmParamsMethodName, String wasmOutputMethodName, String balJsonDecodeMethodName, String defaultValue,
                      String defaultContractValue) {
            this.cdlType = cdlType;
            this.contractType = contractType;
            this.javaType = javaType;
            this.jsonReaderMethodName = jsonReaderMethodName;
            this.logReaderMethodName = logReaderMethodName;
            this.wasmParamsMethodName = wasmParamsMethodName;
            this.wasmOutputMethodName = wasmOutputMethodName;
            this.balJsonDecodeMethodName = balJsonDecodeMethodName;
            this.defaultValue = defaultValue;
            this.defaultContractValue = defaultContractValue;
        }

        /**
         * Linear, case-sensitive scan over values(). A null or unmatched name returns null rather
         * than throwing, because equals(null) is false.
         */
        public static MychainWasmBasicType.BasicTypeEnum getByCDLType(String cdlType) {
            for (MychainWasmBasicType.BasicTypeEnum typeDict : MychainWasmBasicType.BasicTypeEnum.values()) {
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

        public String getJsonReaderMethodName() {
            return jsonReaderMethodName;
        }

        public String getJavaType() {
            return javaType;
        }

        /**
         * Converts lowerCamel to UpperCamel, which only upper-cases the first letter. "Boolean"
         * and "BigInteger" come back unchanged, so for every current entry the wrapper name equals
         * javaType.
         */
        public String getJavaTypeWarp() {
            if ("int".equals(javaType)) {
                return "Integer";
            }
            return CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_CAMEL, javaType);
        }

        public String getLogReaderMethodName() {
            return logReaderMethodName;
        }

        public String getWasmParamsMethodName() {
            return wasmParamsMethodName;
        }

        public String getWasmOutputMethodName() {
            return wasmOutputMethodName;
        }

        public String getBalJsonDecodeMethodName() {
            return balJsonDecodeMethodName;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public String getDefaultContractValue() {
            return defaultContractValue;
        }
    }
}
