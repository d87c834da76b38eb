/*
 * Parses a sample ABI JSON file from the test classpath into a CDLContext. It checks the contract
 * name, type and codec, the BAL package taken from the second argument, and each interface with
 * its parameters and returns converted to CDL types.
 */
package com.alipay.chainstack.cdl.commons.parser;

import com.alipay.chainstack.cdl.commons.context.CDLContext;
import com.alipay.chainstack.cdl.commons.model.component.Interface;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * convert a Mychain ABI JSON into a CDLContext.
 */
public class ABIParserTest {

    @Test
    public void convertsAbiInterfacesToCdl() throws Exception {
        File abi = new File(ABIParserTest.class.getResource("/abi/token.json").toURI());

        CDLContext ctx = ABIParser.parseABI(abi, "com.example.token", null);

        assertEquals("Token", ctx.getContractName());
        assertEquals("WASM", ctx.getContractType());
        assertEquals("JSON", ctx.getCodec());
        assertEquals("com.example.token", ctx.getCodeGen().getBal().getPackageName());
        // Interfaces are keyed by alias, which is why getBalance keeps its lower-case key while
        // its name, checked below, is upper camel case.
        assertEquals(new HashSet<>(Arrays.asList("Transfer", "getBalance", "Holders")), ctx.getAllInterfaces().keySet());

        Interface transfer = ctx.getAllInterfaces().get("Transfer");
        assertEquals("to", transfer.getParams().get(0).getName());
        assertEquals("string", transfer.getParams().get(0).getCdlType());
        assertEquals("uint64", transfer.getParams().get(1).getCdlType());
        assertEquals("bool", transfer.getReturns().get(0).getCdlType());

        Interface getBalance = ctx.getAllInterfaces().get("getBalance");
        assertEquals("GetBalance", getBalance.getName());
        assertEquals("getBalance", getBalance.getAlias());
        assertEquals("ownerName", getBalance.getParams().get(0).getName());
        // The return value is expected under the name "response".
        assertEquals("response", getBalance.getReturns().get(0).getName());

        Interface holders = ctx.getAllInterfaces().get("Holders");
        assertTrue(holders.getParams().isEmpty());
        // Holders takes no parameters; its return is a string array, which maps to List<String> in
        // Java.
        assertEquals("List<String>", holders.getReturns().get(0).getType().getJavaType());
    }
}
