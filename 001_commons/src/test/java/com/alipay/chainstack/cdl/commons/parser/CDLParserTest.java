/*
 * Parses demo CDL files from the test classpath, in both YAML and JSON, and checks imports, type
 * order, docs, code generation packages, DRCs and biz views on the resulting CDLContext. One test
 * writes a context back as structural YAML and parses that text again. Another shows that a parse
 * on one thread still yields its own entry file while a parse on a second thread is blocked inside
 * an import. The remaining tests feed inline YAML that must be rejected and look for a fragment of
 * the error text.
 */
package com.alipay.chainstack.cdl.commons.parser;

import com.alipay.chainstack.cdl.commons.context.CDLContext;
import com.alipay.chainstack.cdl.commons.model.component.Interface;
import com.alipay.chainstack.cdl.commons.model.component.Model;
import com.alipay.chainstack.cdl.commons.model.drc.BizViewDrc;
import com.alipay.chainstack.cdl.commons.model.drc.Drc;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * parse a CDL file, write it back as structural YAML, and the parser's error paths.
 */
public class CDLParserTest {

    /**
     * Resolves a name under the /cdl/ test resource folder; for a missing resource getResource
     * returns null and the test stops with a NullPointerException.
     */
    private static File resource(String name) throws Exception {
        return new File(CDLParserTest.class.getResource("/cdl/" + name).toURI());
    }

    private static CDLContext parse(String yaml) throws Exception {
        // Encodes inline YAML as UTF-8 bytes, so a test can parse text without writing a file.
        return CDLParser.parseYaml(yaml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * fail() throws an AssertionError, which is not a RuntimeException, so a parse that wrongly
     * succeeds is not swallowed by the catch below.
     */
    private static void assertParseFails(String yaml, String expectedMessagePart) throws Exception {
        try {
            parse(yaml);
            fail("parse should fail: " + expectedMessagePart);
        } catch (RuntimeException e) {
            // The expected text may sit in the exception or in its cause, so both messages are
            // joined with " / " and searched together.
            String messages = e.getMessage() + (e.getCause() == null ? "" : " / " + e.getCause().getMessage());
            assertTrue(messages, messages.contains(expectedMessagePart));
        }
    }

    @Test
    public void parseYamlWithImportsDrcsAndBizViews() throws Exception {
        CDLContext ctx = CDLParser.parseYaml(resource("demo_cdl.yaml"));

        assertEquals("Demo", ctx.getContractName());
        assertEquals("MYCHAIN_CPPWASM", ctx.getContractType());
        assertEquals(Integer.valueOf(1), ctx.getVersion());
        // PlaceOrder and Order come from the imported file; types are ordered dependencies first
        assertEquals(new ArrayList<>(Arrays.asList("CreateUser", "GetUser", "PlaceOrder")),
            new ArrayList<>(ctx.getUserInterfaces().keySet()));
        assertEquals(Arrays.asList("Order", "Tag", "User"), new ArrayList<>(ctx.getUserModels().keySet()));
        // The validation rule is kept as the raw bracketed text from the file.
        assertEquals("[notblank, length=1...32]",
            ctx.getModel("User").getFields().get(0).getRawValidationRule());
        assertEquals("uint64", ctx.getUserLogs().get("UserCreated").getFields().get(0).getCdlType());
        assertEquals("com.example.demo.bal", ctx.getCodeGen().getBal().getPackageName());
        assertEquals("com.example.demo.vo", ctx.getCodeGen().getPlainVO().getPackageName());

        Interface createUser = ctx.getAllInterfaces().get("CreateUser");
        // Parameter docs map each parameter name to its lines of text, so a single line becomes a
        // one-element list.
        assertEquals(Collections.singletonList("the user to create"), createUser.getDoc().getParamDoc().get("user"));
        assertEquals(Collections.singletonList("id of the new user"), createUser.getDoc().getReturnDoc());

        // security drc loaded from its built-in CDL; the root bizview and the imported one are both kept
        assertEquals("public cstack::drc::security::DRC828Contract", ctx.getDrcs().getContractDrcBaseClasses());
        assertEquals("cstack::drc::security::OwnableContract::Init();", ctx.getDrcs().getDrc("828").initFunc());
        BizViewDrc bizViews = (BizViewDrc) ctx.getDrcs().getDrc("bizview");
        // The root file's biz view comes before the imported one.
        assertEquals(Arrays.asList("UserView", "OrderView"), new ArrayList<>(bizViews.getBizViews().keySet()));
        // BizViewExtensions exposes its map through @JsonAnyGetter, so Jackson writes each
        // extension key at the top level of the object instead of under a properties field.
        assertEquals("{\"topic\":\"users\"}",
            new ObjectMapper().writeValueAsString(bizViews.getBizViews().get("UserView").getExtensions()));
    }

    @Test
    public void parseJsonWithImports() throws Exception {
        CDLContext ctx = CDLParser.parseJson(resource("demo_cdl.json"));

        assertEquals("Demo", ctx.getContractName());
        assertTrue(ctx.getAllInterfaces().keySet().containsAll(Arrays.asList("Ping", "PlaceOrder")));
        assertEquals("string", ctx.getAllInterfaces().get("Ping").getReturns().get(0).getCdlType());
        assertNotNull(ctx.getModel("Order"));
    }

    @Test
    public void parseDigitalAssetDrc() throws Exception {
        // The drc declared under digital_asset is looked up below by the key 721; its meta name
        // and symbol become the two arguments of its Init call.
        CDLContext ctx = parse("contract_name: Planet\ncontract_type: MYCHAIN_CPPWASM\ncodec: JSON\n"
            + "interfaces: {MintPlanet: {params: [\"name:string\"]}}\n"
            + "drcs: {digital_asset: {meta: {name: Planet, symbol: PLT}}}\n");

        Drc drc = ctx.getDrcs().getDrc("721");
        assertEquals("cstack::drc::digital_asset::DRC721Contract::Init(\"Planet\", \"PLT\");", drc.initFunc());
        assertEquals("DRC721_EXPORT_CSTACK_INTERFACES", drc.exportedInterfaces());
        assertEquals("public cstack::drc::digital_asset::DRC721Contract", ctx.getDrcs().getContractDrcBaseClasses());

        // the contract declares no types: a type of its drcs is still found
        Model meta = new Model("Meta", Collections.emptyList(), null);
        // Adds a type after parsing. Because getModel then returns this very instance, the lookup
        // must read the DRC's live type map rather than a copy taken at parse time.
        drc.getTypes().put("Meta", meta);
        assertSame(meta, ctx.getModel("Meta"));
    }

    @Test
    public void anEntryFileParsedWhileAnotherThreadParsesOneIsAnEntryFileToo() throws Exception {
        File dir = Files.createTempDirectory("cdl").toFile();
        File pipe = new File(dir, "pending.yaml");
        // Needs the mkfifo command. A named pipe makes its reader wait until something is written,
        // which holds the first parse open inside its import.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        File entry = new File(dir, "alpha.yaml");
        Files.write(entry.toPath(), ("contract_name: Alpha\ncontract_type: MYCHAIN_CPPWASM\ncodec: JSON\n"
            + "imports: [pending.yaml]\ninterfaces: {Ping: {params: [\"msg:string\"]}}\n").getBytes(StandardCharsets.UTF_8));
        CDLContext[] alpha = new CDLContext[1];
        Thread first = new Thread(() -> {
            try {
                alpha[0] = CDLParser.parseYaml(entry);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // A daemon thread, so a parse stuck on the pipe cannot keep the JVM alive after a failed
        // run.
        first.setDaemon(true);
        first.start();
        // the first thread waits in its import, the pipe, until it is written
        while (Arrays.stream(first.getStackTrace()).noneMatch(frame -> frame.getMethodName().equals("getImportFile"))) {
            Thread.sleep(10);
        }

        // Parses a different entry file on the main thread while the first thread is blocked; it
        // must report its own contract name.
        assertEquals("Beta", parse("contract_name: Beta\ncontract_type: MYCHAIN_CPPWASM\ncodec: JSON\n"
            + "interfaces: {Ping: {params: [\"msg:string\"]}}\n").getContractName());

        // Writing to the pipe releases the first thread. Its result must still be Alpha, with Ping
        // from its entry file followed by Pong from the import, so the other parse did not disturb
        // its state.
        Files.write(pipe.toPath(), "interfaces: {Pong: {params: [\"msg:string\"]}}\n".getBytes(StandardCharsets.UTF_8));
        first.join();
        assertEquals("Alpha", alpha[0].getContractName());
        assertEquals(new ArrayList<>(Arrays.asList("Ping", "Pong")), new ArrayList<>(alpha[0].getUserInterfaces().keySet()));
    }

    @Test
    public void structuralYamlParsesBackToTheSameContract() throws Exception {
        CDLContext ctx = CDLParser.parseYaml(resource("demo_cdl.yaml"));

        // The key sets compared below include PlaceOrder and Order from the imported file, so the
        // written YAML must yield them when it is parsed back from a string.
        String yaml = CDLParser.serializeAsStructuralYaml(ctx);
        CDLContext again = parse(yaml);

        assertEquals(ctx.getContractName(), again.getContractName());
        assertEquals(ctx.getUserInterfaces().keySet(), again.getUserInterfaces().keySet());
        assertEquals(ctx.getUserModels().keySet(), again.getUserModels().keySet());
        assertEquals(ctx.getUserLogs().keySet(), again.getUserLogs().keySet());
        // Field 2 of User is its Tag array, which must come back as [Tag].
        assertEquals("[Tag]", again.getModel("User").getFields().get(2).getCdlType());
        // The quotes inside the rule survive the round trip.
        assertEquals("[prefix=\"O\"]", again.getModel("Order").getFields().get(0).getRawValidationRule());
        assertEquals(Collections.singletonList("a user"), again.getModel("User").getDoc().getDescription());
        assertEquals(Collections.singletonList("create a user"),
            again.getUserInterfaces().get("CreateUser").getDoc().getDescription());
        assertEquals("com.example.demo.vo", again.getCodeGen().getPlainVO().getPackageName());
    }

    @Test
    public void rejectsContractNameNotUpperCamel() throws Exception {
        // The contract name must be upper camel case; demo_contract is snake case.
        assertParseFails("contract_name: demo_contract\ncontract_type: MYCHAIN_CPPWASM\ncodec: JSON\n"
            + "interfaces: {Ping: {params: [\"msg:string\"]}}\n", "大驼峰");
    }

    @Test
    public void rejectsUnknownUnimplementedOrMissingContractType() throws Exception {
        // Three separate failures: a contract type name that is not known, a known one with no
        // implementation (MYCHAIN_EVM), and no contract_type at all in the entry file.
        assertParseFails("contract_name: Demo\ncontract_type: SOLIDITY\ncodec: JSON\n"
            + "interfaces: {Ping: {params: [\"msg:string\"]}}\n", "不被支持的合约类型: SOLIDITY");
        assertParseFails("contract_name: Demo\ncontract_type: MYCHAIN_EVM\ncodec: JSON\n"
            + "interfaces: {Ping: {params: [\"msg:string\"]}}\n", "不支持该合约类型: MYCHAIN_EVM");
        assertParseFails("contract_name: Demo\ncodec: JSON\n"
            + "interfaces: {Ping: {params: [\"msg:string\"]}}\n", "合约类型必须在CDL入口文件中声明");
    }

    @Test
    public void rejectsTypesDependingOnEachOtherInACycle() throws Exception {
        // Two types that refer to each other fail as a cycle; a type that refers to itself fails
        // with its own message, checked next.
        assertParseFails("contract_name: Demo\ncontract_type: MYCHAIN_CPPWASM\ncodec: JSON\n"
            + "types: {Left: [\"right:Right\"], Right: [\"left:Left\"]}\n"
            + "interfaces: {Ping: {params: [\"left:Left\"]}}\n", "循环依赖");
        assertParseFails("contract_name: Demo\ncontract_type: MYCHAIN_CPPWASM\ncodec: JSON\n"
            + "types: {Node: [\"next:Node\"]}\n"
            + "interfaces: {Ping: {params: [\"node:Node\"]}}\n", "自引用");
    }
}
