/*
 * Checks how CDLTypeFactory turns CDL type strings into type objects for the MYCHAIN_CPPWASM and
 * ALDABA_CPPWASM contract types, reading back each object's kind (basic, array, map or struct) and
 * its Java and contract-side type names. Nested arrays and maps are checked to compose their names
 * from the inside out. The last test checks that the two type dictionary enums find entries by CDL
 * type string and report the method names used to encode and decode values.
 */
package com.alipay.chainstack.cdl.commons.model.types;

import com.alipay.chainstack.cdl.commons.model.enums.AldabaWasmTypeDict;
import com.alipay.chainstack.cdl.commons.model.enums.ContractTypeEnum;
import com.alipay.chainstack.cdl.commons.model.enums.MychainWasmTypeDict;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * map CDL types to Java and C++ types, for both contract types.
 */
public class CDLTypeFactoryTest {

    private static CDLType type(ContractTypeEnum contractType, String cdlType) {
        return CDLTypeFactory.get().getCDLType(contractType, cdlType);
    }

    @Test
    public void mapsMychainTypes() {
        CDLType uint64 = type(ContractTypeEnum.MYCHAIN_CPPWASM, "uint64");
        assertTrue(uint64.ifBasic());
        assertEquals("BigInteger", uint64.getJavaType());
        assertEquals("uint64_t", uint64.getContractType());

        // Nested brackets nest the mapping: "[[uint8]]" is an array of arrays, so uint8 becomes
        // BigInteger inside two List layers in Java and uint8_t inside two std::vector layers in
        // the contract.
        CDLType matrix = type(ContractTypeEnum.MYCHAIN_CPPWASM, "[[uint8]]");
        assertTrue(matrix.ifArray());
        assertEquals("List<List<BigInteger>>", matrix.getJavaType());
        assertEquals("std::vector<std::vector<uint8_t>>", matrix.getContractType());

        // A map type names only its value type; the key is String in Java and std::string in the
        // contract. A struct value gains a DO suffix in Java and the model:: namespace on the
        // contract side.
        CDLType users = type(ContractTypeEnum.MYCHAIN_CPPWASM, "map[User]");
        assertTrue(users.ifMap());
        assertEquals("Map<String,UserDO>", users.getJavaType());
        assertEquals("std::map<std::string,model::User>", users.getContractType());

        // A map inside an array: the inner Map<String,String> is wrapped in a List.
        assertEquals("List<Map<String,String>>", type(ContractTypeEnum.MYCHAIN_CPPWASM, "[map[string]]").getJavaType());

        // A name that is not a basic type, such as User, is taken as a struct.
        CDLType user = type(ContractTypeEnum.MYCHAIN_CPPWASM, "User");
        assertTrue(user.ifStruct());
        assertEquals("UserDO", user.getJavaType());
    }

    @Test
    public void mapsAldabaTypes() {
        CDLType account = type(ContractTypeEnum.ALDABA_CPPWASM, "account");
        assertTrue(account.ifBasic());
        assertEquals("String", account.getJavaType());
        assertEquals("Account", account.getContractType());

        CDLType matrix = type(ContractTypeEnum.ALDABA_CPPWASM, "[[uint8]]");
        // The cast to CDLArrayType reaches the outer array's item type, which must itself be an
        // array.
        assertTrue(((CDLArrayType) matrix).getItemType().ifArray());
        assertEquals("List<List<BigInteger>>", matrix.getJavaType());
        assertEquals("std::vector<std::vector<uint8_t>>", matrix.getContractType());

        assertEquals("List<Map<String,String>>", type(ContractTypeEnum.ALDABA_CPPWASM, "[map[string]]").getJavaType());
        assertTrue(type(ContractTypeEnum.ALDABA_CPPWASM, "Asset1").ifStruct());
    }

    @Test
    public void typeDictsFindEachTypeAndNameItsMethods() {
        assertEquals(AldabaWasmTypeDict.STRING_ARRAY, AldabaWasmTypeDict.getByCDLType("[string]"));
        assertEquals(AldabaWasmTypeDict.ACCOUNT_ARRAY, AldabaWasmTypeDict.getByCDLType("[account]"));
        assertEquals(AldabaWasmTypeDict.CONTRACT_ARRAY, AldabaWasmTypeDict.getByCDLType("[contract]"));
        assertEquals(AldabaWasmTypeDict.ASSET_ARRAY, AldabaWasmTypeDict.getByCDLType("[asset]"));
        // The asset type is decoded with getString, the same method as a string.
        assertEquals("getString", AldabaWasmTypeDict.getByCDLType("asset").getBalJsonDecodeMethodName());

        // Both the unsigned and the signed 64-bit outputs end in longValue(), so the generated
        // code reads either one as a Java long.
        assertEquals("getUint64().longValue()", MychainWasmTypeDict.getByCDLType("uint64").getWasmOutputMethodName());
        assertEquals("getInt64().longValue()", MychainWasmTypeDict.getByCDLType("int64").getWasmOutputMethodName());
        assertEquals("addBool", MychainWasmTypeDict.getByCDLType("bool").getWasmParamsMethodName());
    }
}
