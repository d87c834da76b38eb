package com.alipay.chainstack.ittest.mychain;

import com.alipay.chainstack.cdl.commons.settings.network.NetworkType;
import com.alipay.chainstack.cdl.commons.settings.network.base.BaseNetworkSettings;
import com.alipay.chainstack.ittest.mychain.assertor.Assertor;
import com.alipay.chainstack.ittest.mychain.base.BaseTestBAO;
import com.alipay.chainstack.ittest.mychain.base.ChainStackTestBase;
import com.alipay.chainstack.ittest.mychain.chain.TestBlockChain;
import com.alipay.chainstack.ittest.mychain.collector.TestResult;
import com.alipay.chainstack.ittest.mychain.collector.TestResultCollector;
import com.alipay.chainstack.ittest.mychain.util.CoverageUtil;
import com.alipay.chainstack.jbcc.mychainx.domain.contract.Contract;
import com.alipay.chainstack.jbcc.mychainx.model.account.NamedIdentity;
import com.alipay.chainstack.jbcc.mychainx.model.log.LogModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.BaseBAORequest;
import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.vm.WASMParameter;
import com.alipay.mychain.sdk.vm.wasm.WasmCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * a BAO call with its printed trace, the collected result, the assertions, the coverage dump, and the checks
 */
public class ResultTest {

    /**
     * Request whose parameters call SetGreeting with the single string "hello"; the first test
     * looks for that method name in both the printed trace and the parsed transaction.
     */
    static class GreetRequest extends BaseBAORequest {
        @Override
        public Parameters getParameters() {
            WASMParameter parameter = new WASMParameter("SetGreeting");
            parameter.addString("hello");
            return parameter;
        }
    }

    /**
     * Exposes processTransaction so the test can send a request down the BAO path.
     */
    static class GreeterBAO extends BaseTestBAO {
        GreeterBAO(Contract contract) {
            super(contract);
        }

        ReceiptModel setGreeting(GreetRequest request) {
            return processTransaction(request);
        }
    }

    @Test
    public void collectAndAssertBaoCall() throws Exception {
        StandIns.docker();
        TestBlockChain chain = TestBlockChain.create();
        // An empty anonymous subclass gives an instance of the base; it is then bound to the chain
        // before anything is deployed.
        ChainStackTestBase base = new ChainStackTestBase() {
        };
        base.setTestBlockChain(chain);
        // The unique name keeps repeated runs on one chain from clashing, and the admin and client
        // come from the chain, so the deploy is signed by its admin account.
        Contract contract = base.deploy(new Contract().setName(base.generateUniqueContractName("Greeter")).setCode(new byte[]{0, 'a', 's', 'm'})
                .setVmType(VMTypeEnum.WASM).setAdmin(chain.getAdminAccount().getId()).setClient(chain.getClient()));
        GreetRequest request = new GreetRequest();
        // The admin account also signs the call.
        request.getReqContext().setAccount(chain.getAdminAccount());

        // The real stdout is kept so it can be put back once the call has printed its trace.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        ReceiptModel receipt;
        try {
            receipt = new GreeterBAO(contract).setGreeting(request);
        } finally {
            // Restored in finally, so a failing call does not leave stdout captured for the tests
            // that follow.
            System.setOut(out);
        }
        String trace = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        // The whole trace is the failure message, so a mismatch shows what was printed; the tx
        // hash line ties the trace to this very receipt.
        assertTrue(trace, trace.contains("====== call contract ======") && trace.contains("method : SetGreeting")
                && trace.contains("is success : true") && trace.contains("tx hash : " + receipt.getTxHash()));

        // Gathers the transaction, receipt and block from the chain for the request that was just
        // sent.
        TestResult result = new TestResultCollector(chain).collect(request);
        assertEquals(receipt.getTxHash(), result.getReceiptModel().getTxHash());
        // The fetched block must be the one that holds the transaction.
        assertEquals(result.getTransactionModel().getBlockNumber(), result.getBlockModel().getBlockHeader().getNumber());
        assertEquals("SetGreeting", CoverageUtil.parseMethod(result.getTransactionModel()));
        assertEquals(receipt.getTxHash(), base.collectReceipt(request).getTxHash());
        // Result 0, no logs and an empty topic list, since SetGreeting emits nothing.
        Assertor.assertCodeEqual(0, result);
        Assertor.assertLogNumEqual(0, result);
        Assertor.assertTopicsEqual(new ArrayList<>(), result);
    }

    @Test
    public void assertOutputAndCoverageDump() throws Exception {
        byte[] gcda = "gcda-bytes".getBytes(StandardCharsets.UTF_8);
        // Log data is the WASM-encoded gcda path followed by the encoded gcda bytes, under the
        // coverage topic, which is the shape parseCoverageData reads.
        LogModel coverage = new LogModel().setFrom(new NamedIdentity("Greeter")).setTo(new NamedIdentity("Tester001")).setTopics(Collections.singletonList(CoverageUtil.COVERAGE_TOPIC))
                .setLogData(org.bouncycastle.util.Arrays.concatenate(WasmCodec.encodeString("/tmp/a.gcda"), WasmCodec.encodeBytes(gcda)));
        // The output is the log's own RLP, so assertOutputEqual can compare it with the log model.
        ReceiptModel receipt = new ReceiptModel().setLogs(Collections.singletonList(coverage)).setOutput(coverage.toRlp());
        TestResult result = new TestResult().setReceiptModel(receipt);
        Assertor.assertOutputEqual(coverage, result);
        Assertor.assertTopicsEqual(Arrays.asList(CoverageUtil.COVERAGE_TOPIC), result);

        File dir = StandIns.tempDir("coverage");
        // Writes two files into the directory: a .gcda holding the bytes from the log and a .gcno
        // named alike.
        CoverageUtil.parseCoverageData("gcno".getBytes(StandardCharsets.UTF_8), dir.getPath(), "Greeter", receipt, "SetGreeting");
        File[] files = dir.listFiles();
        assertEquals(2, files.length);
        // Sorting by path puts the .gcda first, because 'd' sorts before 'n' after the shared base
        // name.
        Arrays.sort(files);
        assertTrue(files[0].getName().startsWith("Greeter_SetGreeting_") && files[0].getName().endsWith(".gcda"));
        assertArrayEquals(gcda, Files.readAllBytes(files[0].toPath()));
        // Both files share one base name and differ only in extension.
        assertEquals(files[0].getName().replace(".gcda", ".gcno"), files[1].getName());
    }

    @Test
    public void checks() {
        try {
            // Settings that give only the docker type match no network builder, so attach throws.
            TestBlockChain.attach(new BaseNetworkSettings() {
                @Override
                public NetworkType getType() {
                    return NetworkType.docker;
                }
            });
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("cannot find matching network builder for settings"));
        }
        ChainStackTestBase base = new ChainStackTestBase() {
        };
        // Upper camel names turn into snake case, so "HelloWorld" gives "hello_world".
        assertEquals("hello_world", base.getContractNameSnakeCase("HelloWorld"));
        try {
            // A lower-case first letter is refused with the message checked below.
            base.getContractNameSnakeCase("helloWorld");
            fail();
        } catch (RuntimeException e) {
            assertEquals("invalid contract name format helloWorld, contract name must be upper camel", e.getMessage());
        }
    }
}
