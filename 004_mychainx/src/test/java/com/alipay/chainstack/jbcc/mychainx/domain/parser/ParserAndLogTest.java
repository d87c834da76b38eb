/*
 * Checks that a block parser sorts a block's transactions and receipts by the method each one
 * calls, and can keep only the transactions of a given contract set. It also checks that receipt
 * log entries decode into contract logger logs and BizView logs. Inputs come from ModelCodecTest's
 * call, block and receipt helpers. The parser subclasses only return null from their abstract
 * request and response methods, so each assertion tests the base classes' own grouping and
 * decoding.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.parser;

import com.alipay.chainstack.jbcc.mychainx.domain.key.Key;
import com.alipay.chainstack.jbcc.mychainx.model.ModelCodecTest;
import com.alipay.chainstack.jbcc.mychainx.model.bizview.BizViewLog;
import com.alipay.chainstack.jbcc.mychainx.model.block.BlockModel;
import com.alipay.chainstack.jbcc.mychainx.model.log.ContractLog;
import com.alipay.chainstack.jbcc.mychainx.model.log.LogModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.BaseBAORequest;
import com.alipay.chainstack.jbcc.mychainx.model.response.BaseBAOResponse;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.chainstack.jbcc.mychainx.model.account.NamedIdentity;
import com.alipay.chainstack.jbcc.mychainx.util.keygen.EccK1KeyV0Generator;
import com.alipay.mychain.sdk.vm.WASMParameter;
import com.alipay.mychain.sdk.vm.wasm.WasmCodec;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * block parsing by method, and contract / BizView log decoding.
 */
public class ParserAndLogTest {

    /**
     * Only the maps that the BaseBlockParser constructor fills (transactionMap, receiptMap) and
     * hasRequest are examined, so the abstract request and response lists can stay null.
     */
    static class Parser extends BaseBlockParser {
        Parser(BlockModel block, Set<String> contracts) {
            super(block, contracts);
        }

        @Override
        public List<BaseBAORequest> getAllRequests() {
            return null;
        }

        @Override
        public List<BaseBAOResponse> getAllResponses() {
            return null;
        }
    }

    @Test
    public void blockParserGroupsCallsByMethod() {
        Key key = new EccK1KeyV0Generator().generate();
        TransactionModel deploy = ModelCodecTest.call("demo", "init", key).setTxType(TransactionType.TX_DEPLOY_CONTRACT);
        // Five transactions: "mint", "burn" and "mint" on demo, a deploy carrying "init" on demo,
        // and "mint" on other. Unfiltered, "mint" therefore counts 3, and the test expects the
        // deploy's "init" not to count as a request.
        BlockModel block = ModelCodecTest.block(ModelCodecTest.call("demo", "mint", key),
                ModelCodecTest.call("demo", "burn", key), ModelCodecTest.call("demo", "mint", key), deploy,
                ModelCodecTest.call("other", "mint", key));

        // A null contract set means no filtering: the mint on "other" is grouped together with the
        // two on "demo".
        Parser all = new Parser(block, null);
        Assert.assertEquals(3, all.transactionMap.get("mint").size());
        // The block helper adds one receipt per transaction in the same order, so receipts group
        // under the same method keys.
        Assert.assertEquals(1, all.receiptMap.get("burn").size());
        Assert.assertFalse(all.hasRequest("init"));

        // The filter entry is written as "0x" plus the upper-case hex of demo's identity. With it,
        // the mint on "other" drops out and 2 mints remain.
        Parser filtered = new Parser(block, Collections.singleton("0x" + new NamedIdentity("demo").hexStrValue().toUpperCase()));
        Assert.assertEquals(2, filtered.transactionMap.get("mint").size());
    }

    @Test
    public void decodesContractLoggerLog() {
        // The log data is three WasmCodec parts written back to back: a 4-byte integer, then a
        // bytes-wrapped 4-byte integer, then the bytes-wrapped string "minted 5". The test expects
        // this to decode to the WARN level with that message.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (byte[] part : new byte[][] {WasmCodec.encodeInt(BigInteger.valueOf(2), 4, false),
                WasmCodec.encodeBytes(WasmCodec.encodeInt(BigInteger.valueOf(3), 4, false)),
                WasmCodec.encodeBytes(WasmCodec.encodeString("minted 5"))}) {
            data.write(part, 0, part.length);
        }
        // The single log carries the logger topic, which is what marks it as a contract logger
        // log.
        ReceiptModel receipt = ModelCodecTest.receipt(data.toByteArray(), ContractLog.STP_LOGGER_LOG_HEX);
        // The transaction is null because getContractLogs only reads the receipt's logs.
        List<ContractLog> logs = new BaseTransactionParser(null, receipt) {
            @Override
            public BaseBAORequest parseRequest() {
                return null;
            }

            @Override
            public BaseBAOResponse parseResponse() {
                return null;
            }
        }.getContractLogs();
        Assert.assertEquals(1, logs.size());
        Assert.assertEquals(ContractLog.LEVEL_WARN, logs.get(0).getLevelName());
        Assert.assertEquals("minted 5", logs.get(0).getMsg());
        // An entry with topic "00" and empty data is not a logger log, so decoding it gives null
        // instead of throwing.
        Assert.assertNull(ContractLog.decodeFromLogEntry(ModelCodecTest.receipt(new byte[0], "00").getLogs().get(0)));
    }

    /**
     * This is the target type for toBizViewLogVO. Only bizId has a setter, yet version is still
     * expected to be filled from the JSON, and txHash stays null because the JSON has no such
     * field.
     */
    public static class BizVO {
        private String bizId;
        private Long version;
        private String txHash;

        public void setBizId(String bizId) {
            this.bizId = bizId;
        }
    }

    @Test
    public void decodesBizViewLog() {
        String json = "{\"version\":3,\"bizId\":\"order-1\",\"e2eContext\":{\"k\":\"v\"},"
                + "\"binLog\":{\"data\":\"abc\",\"type\":\"insert\"}}";
        // The log's topics are "00" followed by the BizView topic, and ifBizViewLog is expected to
        // recognise it even though that topic is not first.
        LogModel log = ModelCodecTest.receipt(new WASMParameter(json).getData(), "00", BizViewLog.BIZ_VIEW_TOPIC_HEX)
                .getLogs().get(0);
        Assert.assertTrue(BizViewLog.ifBizViewLog(log));
        BizViewLog bizView = BizViewLog.decodeFromLog(log);
        Assert.assertEquals(Long.valueOf(3), bizView.getVersion());
        Assert.assertEquals("v", bizView.getE2eContext().get("k"));
        // The binLog's raw data is the "data" field of the JSON's binLog object.
        Assert.assertEquals("abc", bizView.getBinLog().getRawData());

        BizVO vo = bizView.toBizViewLogVO(BizVO.class);
        Assert.assertEquals("order-1", vo.bizId);
        Assert.assertEquals(Long.valueOf(3), vo.version);
        Assert.assertNull(vo.txHash);
    }
}
