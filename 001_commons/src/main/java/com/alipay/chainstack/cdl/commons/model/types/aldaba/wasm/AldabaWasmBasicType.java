/*
 * Represents the primitive CDL types of the wasm target. Each instance holds one BasicTypeEnum
 * constant, looked up by its exact CDL name, and every getter forwards to that constant's row. A
 * row holds the C++ type, the Java type, the result decode method, the result wrapper format, the
 * VM parameter method, the default value, the TypeEnum text and the request conversion template.
 * isBasicType performs the same lookup, so callers can test a name before constructing. An unknown
 * name leaves the constant null, and any later getter then throws NullPointerException.
 */
package com.alipay.chainstack.cdl.commons.model.types.aldaba.wasm;

import com.alipay.chainstack.cdl.commons.model.types.CDLBasicType;
import com.google.common.base.CaseFormat;

import org.apache.commons.lang3.StringUtils;

public class AldabaWasmBasicType extends BaseAldabaWasmCDLType implements CDLBasicType {

    private BasicTypeEnum basicTypeEnum;

    public AldabaWasmBasicType(String cdlType) {
        // getByCDLType returns null for unknown names and for names that differ only in case;
        // nothing here checks for that.
        basicTypeEnum = BasicTypeEnum.getByCDLType(cdlType);
    }

    public static boolean isBasicType(String cdlType) {
        return null != BasicTypeEnum.getByCDLType(cdlType) ? true : false;
    }


    @Override
    public boolean ifNumber() {
        // True for exactly the eight integer widths, signed and unsigned. String, bool, account,
        // contract and asset are not numbers.
        return getCdlType().equals(BasicTypeEnum.UINT8.getCdlType()) || getCdlType().equals(BasicTypeEnum.UINT16.getCdlType()) || getCdlType().equals(BasicTypeEnum.UINT32.getCdlType()) || getCdlType().equals(BasicTypeEnum.UINT64.getCdlType()) || getCdlType().equals(BasicTypeEnum.INT8.getCdlType()) || getCdlType().equals(BasicTypeEnum.INT16.getCdlType()) || getCdlType().equals(BasicTypeEnum.INT32.getCdlType()) || getCdlType().equals(BasicTypeEnum.INT64.getCdlType());
    }

    @Override
    public boolean ifBoolean() {
        // The constant's name is the receiver of equals, so the comparison is made against the
        // enum row.
        return BasicTypeEnum.BOOLEAN.getCdlType().equals(this.getCdlType());
    }

    @Override
    public boolean ifString() {
        return BasicTypeEnum.STRING.getCdlType().equals(this.getCdlType());
    }

    public boolean ifAccount() {
        return BasicTypeEnum.ACCOUNT.getCdlType().equals(this.getCdlType());
    }

    public boolean ifContract() {
        return BasicTypeEnum.CONTRACT.getCdlType().equals(this.getCdlType());
    }

    public boolean ifAsset() {
        return BasicTypeEnum.ASSET.getCdlType().equals(this.getCdlType());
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
        // For basic types the raw type equals the contract type, unlike arrays, maps and structs,
        // which use std::string.
        return basicTypeEnum.getContractType();
    }

    @Override
    public String getJavaType() {
        return basicTypeEnum.getJavaType();
    }

    @Override
    public String getJavaTypeWrap() {
        // This returns the capitalized wrapper form of the Java type; see getJavaTypeWarp.
        return basicTypeEnum.getJavaTypeWarp();
    }

    @Override
    public String getBalJsonDecodeMethodName() {
        return basicTypeEnum.getBalJsonDecodeMethodName();
    }

    @Override
    public String getChainApiJavaType() {
        // Basic types use the same Java types for the chain API as for ordinary generated code.
        return basicTypeEnum.getJavaType();
    }

    @Override
    public String getChainApiJavaTypeWrap() {
        return basicTypeEnum.getJavaTypeWarp();
    }

    public String getVMParameterMethod() {
        return basicTypeEnum.getVMParameterMethod();
    }

    public String getDefaultValue() {
        return basicTypeEnum.getDefaultValue();
    }

    public String getBalDecodeWrapperString(String balDecodeMethodReturn) {
        // The row's format has a single %s; for example, UINT16 with "ret" gives
        // "BigInteger.valueOf((short) ret)".
        return basicTypeEnum.getBalDecodeWrapperString(balDecodeMethodReturn);
    }

    @Override
    public String getTypeEnum() {
        return basicTypeEnum.getTypeEnum();
    }

    public String getTypeWrap(String execRetVar) {
        // The variable name replaces each $ in the row's template; for example, INT64 with "v"
        // gives "v.longValue()", and STRING gives just "v".
        return basicTypeEnum.getTypeWrap(execRetVar);
    }


    /**
     * Each row holds the generated-code fragments for one primitive type, and rows are matched by
     * their first column.
     */
    public enum BasicTypeEnum {

        // cdl类型  合约入参类型  java类型  结果解析方法  结果包装格式  vm参数方法  默认值  TypeEnum  针对wasm是request字符串转换
        CONTRACT("contract", "Contract", "String", "getString", "Hex.toHexString((byte[]) %s)","addContract", "\"\"","TypeEnum.contract", "ByteUtils.hexStringToBytes($)"),
        /**
         * Account, contract and asset all map to Java String. Results are rendered as hex of the
         * returned bytes, and request strings are converted back with hexStringToBytes.
         */
        ACCOUNT("account", "Account", "String", "getString", "Hex.toHexString((byte[]) %s)","addAccount", "\"\"","TypeEnum.account", "ByteUtils.hexStringToBytes($)"),
        ASSET("asset", "Asset", "String", "getString", "Hex.toHexString((byte[]) %s)","addAsset", "\"\"","TypeEnum.asset", "ByteUtils.hexStringToBytes($)"),
        STRING("string", "std::string", "String", "getString", "(byte[]) %s","addBytes", "\"\"","TypeEnum.string", "$"),
        /**
         * Each integer row pairs its width with the Java cast of that width, in both the result
         * wrapper and the request conversion. Signed and unsigned rows of the same width share
         * these casts.
         */
        UINT8("uint8", "uint8_t", "BigInteger", "getBigInteger", "BigInteger.valueOf((byte) %s)","addUInt8", "BigInteger.ZERO","TypeEnum.uint8_t", "$.byteValue()"),
        INT8("int8", "int8_t", "BigInteger", "getBigInteger", "BigInteger.valueOf((byte) %s)","addInt8", "BigInteger.ZERO","TypeEnum.int8_t", "$.byteValue()"),
        UINT16("uint16", "uint16_t", "BigInteger", "getBigInteger", "BigInteger.valueOf((short) %s)","addUInt16", "BigInteger.ZERO","TypeEnum.uint16_t", "$.shortValue()"),
        INT16("int16", "int16_t", "BigInteger", "getBigInteger", "BigInteger.valueOf((short) %s)","addInt16", "BigInteger.ZERO","TypeEnum.int16_t", "$.shortValue()"),
        UINT32("uint32", "uint32_t", "BigInteger", "getBigInteger", "BigInteger.valueOf((int) %s)","addUInt32", "BigInteger.ZERO","TypeEnum.uint32_t", "$.intValue()"),
        INT32("int32", "int32_t", "BigInteger", "getBigInteger", "BigInteger.valueOf((int) %s)",  "addInt32", "BigInteger.ZERO","TypeEnum.int32_t", "$.intValue()"),
        UINT64("uint64", "uint64_t", "BigInteger", "getBigInteger", "BigInteger.valueOf((long) %s)","addUInt64", "BigInteger.ZERO","TypeEnum.uint64_t", "$.longValue()"),
        INT64("int64", "int64_t", "BigInteger", "getBigInteger", "BigInteger.valueOf((long) %s)", "addInt64", "BigInteger.ZERO","TypeEnum.int64_t", "$.longValue()"),
        /**
         * The CDL name is "bool", so "boolean" is not recognised as a basic type.
         */
        BOOLEAN("bool","bool", "Boolean", "getBoolean", "(boolean) %s","addBool", "false","TypeEnum.bool", "$");


        private final String cdlType;

        private final String contractType;

        private final String javaType;

        private final String balJsonDecodeMethodName;

        private final String balDecodeWrapperString;

        private final String vmParameterMethodName;

        private final String defaultValue;

        private final String typeEnum;

        private final String typeWrap;

        BasicTypeEnum(String cdlType, String contractType, String javaType,
                      String contractDecodeMethodName, String balDecodeWrapperString,
                      String vmParameterMethodName, String defaultValue, String typeEnum, String typeWrap) {
            this.cdlType = cdlType;
            this.contractType = contractType;
            this.javaType = javaType;
            // The constructor parameter named contractDecodeMethodName is stored as
            // balJsonDecodeMethodName.
            this.balJsonDecodeMethodName = contractDecodeMethodName;
            this.balDecodeWrapperString = balDecodeWrapperString;
            this.vmParameterMethodName = vmParameterMethodName;
            this.defaultValue = defaultValue;
            this.typeEnum = typeEnum;
            this.typeWrap = typeWrap;
        }

        public static BasicTypeEnum getByCDLType(String cdlType) {
            // This is a linear scan over the thirteen constants that returns the first exact,
            // case-sensitive match. A null argument matches nothing and yields null.
            for (BasicTypeEnum typeDict : BasicTypeEnum.values()) {
                if (typeDict.cdlType.equals(cdlType))
                    return typeDict;
            }
            return null;
        }

        public String getCdlType() {
            return cdlType;
        }

        public String getContractType() {
            return contractType;
        }

        public String getBalDecodeWrapperString(String balDecodeMethodReturn) {
            return String.format(balDecodeWrapperString, balDecodeMethodReturn);
        }

        public String getVMParameterMethod() {
            return vmParameterMethodName;
        }

        public String getJavaType() {
            return javaType;
        }

        public String getJavaTypeWarp() {
            // CaseFormat upper-cases the first letter and keeps later camel humps, so BigInteger,
            // String and Boolean come back unchanged.
            if ("int".equals(javaType)) {
                return "Integer";
            } else {
                return CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_CAMEL, javaType);
            }
        }

        public String getBalJsonDecodeMethodName() {
            return balJsonDecodeMethodName;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public String getTypeEnum() {
            return typeEnum;
        }

        public String getTypeWrap(String execRetVar) {
            // Every occurrence of $ is replaced, not just the first.
            return StringUtils.replace(typeWrap, "$", execRetVar);
        }
    }


}
