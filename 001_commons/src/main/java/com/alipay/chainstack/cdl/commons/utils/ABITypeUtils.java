package com.alipay.chainstack.cdl.commons.utils;

import com.alipay.chainstack.cdl.commons.model.types.CDLTypeFactory;
import com.alipay.chainstack.cdl.commons.model.types.mychain.wasm.BaseMychainWasmCDLType;

/**
 * maps Mychain WASM ABI type names to CDL types.
 *
 */
public final class ABITypeUtils {

    private ABITypeUtils() {
    }

    /**
     * ABI type to CDL type: {@code uint64}, {@code uint64_t}, {@code std::string}, {@code bool} are basic types,
     * {@code T[]} and {@code vector<T>} are arrays, {@code map<K,V>} is a map, any other name a struct.
     *
     * @param abiType ABI type name
     * @return Mychain CDL type
     */
    public static BaseMychainWasmCDLType abiTypeToCDLType(String abiType) {
        return CDLTypeFactory.get().getMychainCDLType(toCdlTypeName(abiType));
    }

    private static String toCdlTypeName(String abiType) {
        String type = abiType.trim().replace("std::", "");
        if (type.endsWith("[]")) {
            return "[" + toCdlTypeName(type.substring(0, type.length() - 2)) + "]";
        }
        if (type.startsWith("vector<") && type.endsWith(">")) {
            return "[" + toCdlTypeName(type.substring("vector<".length(), type.length() - 1)) + "]";
        }
        if (type.startsWith("map<") && type.endsWith(">")) {
            String kv = type.substring("map<".length(), type.length() - 1);
            return "map[" + toCdlTypeName(kv.substring(kv.indexOf(',') + 1)) + "]";
        }
        if (type.matches("u?int(8|16|32|64)_t")) {
            return type.substring(0, type.length() - 2);
        }
        if ("boolean".equals(type)) {
            return "bool";
        }
        return type;
    }
}
