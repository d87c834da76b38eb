/*
 * Builds fixture transactions, receipts and blocks that other tests reuse, and checks that block,
 * account and contract models survive RLP and JSON round trips unchanged. assertRoundTrips encodes
 * a model to RLP, decodes it into a fresh instance and compares the re-encoded bytes. It also
 * passes the model's JSON through a second instance and checks that this copy gives the same JSON
 * and the same RLP. After decoding, the block test also confirms the signature, hash, group id and
 * the wire form of a topic.
 */
package com.alipay.chainstack.jbcc.mychainx.model;

import com.alipay.chainstack.jbcc.mychainx.domain.key.Key;
import com.alipay.chainstack.jbcc.mychainx.model.account.AccountModel;
import com.alipay.chainstack.jbcc.mychainx.model.account.AuthMap;
import com.alipay.chainstack.jbcc.mychainx.model.account.NamedIdentity;
import com.alipay.chainstack.jbcc.mychainx.model.block.BlockBodyModel;
import com.alipay.chainstack.jbcc.mychainx.model.block.BlockHeaderModel;
import com.alipay.chainstack.jbcc.mychainx.model.block.BlockModel;
import com.alipay.chainstack.jbcc.mychainx.model.contract.ContractModel;
import com.alipay.chainstack.jbcc.mychainx.model.log.LogModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.Extension;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Signer;
import com.alipay.chainstack.jbcc.mychainx.util.SubnetIdUtils;
import com.alipay.chainstack.jbcc.mychainx.util.keygen.EccK1KeyV0Generator;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger;
import com.alipay.mychain.sdk.vm.WASMParameter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Assert;
import org.junit.Test;

/**
 * RLP and JSON round trips of the chain models.
 */
public class ModelCodecTest {

    /**
     * Topics are held in the models as hex text. The block test checks that the RLP carries the
     * raw bytes of "coverage" instead.
     */
    static final String COVERAGE_TOPIC = Hex.toHexString("coverage".getBytes());

    /**
     * Every field is fixed apart from the target contract, the method and the signing key. The
     * method goes into the data as a WASMParameter so parsers can read its name back, and the
     * group id is derived from subnet "0000000a".
     */
    public static TransactionModel call(String contract, String method, Key key) {
        TransactionModel tx = new TransactionModel().setTxType(TransactionType.TX_CALL_CONTRACT)
                .setFrom(new NamedIdentity("alice")).setTo(new NamedIdentity(contract))
                .setTimestamp(1700000000000L).setNonce(42L).setPeriod(100)
                .setGas(Fixed64BitUnsignedInteger.valueOf(BigInteger.valueOf(1000)))
                .setValue(Fixed64BitUnsignedInteger.valueOf(BigInteger.ONE))
                .setData(new WASMParameter(method).getData())
                .setExtensions(new ArrayList<>(Collections.singletonList(new Extension(536300, new byte[] {9}))))
                .setGroupId(SubnetIdUtils.getChainIdBytesBySubnetId("0000000a"));
        // Signing comes last, after every field is set: the block test expects the stored hash to
        // equal calcHash of the decoded fields, and the key to verify the first signature over
        // that hash.
        tx.complete(new Signer(key));
        return tx;
    }

    /**
     * Each receipt holds exactly one log, from demo to alice, with the given topics and data. The
     * lists are wrapped in ArrayList so callers can add to them.
     */
    public static ReceiptModel receipt(byte[] logData, String... topics) {
        LogModel log = new LogModel().setFrom(new NamedIdentity("demo")).setTo(new NamedIdentity("alice"))
                .setTopics(new ArrayList<>(Arrays.asList(topics))).setLogData(logData);
        return new ReceiptModel().setResult(0).setGasUsed(BigInteger.TEN).setOutput(new byte[] {1})
                .setLogs(new ArrayList<>(Collections.singletonList(log)));
    }

    /**
     * The body gets one receipt per transaction, each carrying data {3} and COVERAGE_TOPIC.
     * Passing no transactions gives empty transaction and receipt lists.
     */
    public static BlockModel block(TransactionModel... txs) {
        BlockBodyModel body = new BlockBodyModel().setTransactionList(new ArrayList<>(Arrays.asList(txs)))
                .setReceiptList(new ArrayList<>()).setConsensusProof(new byte[] {7});
        // The loop variable is never read; the loop only makes the receipt count match the
        // transaction count.
        for (TransactionModel ignored : txs) {
            body.getReceiptList().add(receipt(new byte[] {3}, COVERAGE_TOPIC));
        }
        BlockHeaderModel header = new BlockHeaderModel().setHash(new Hash(new NamedIdentity("h").getValue()))
                .setParentHash(new Hash(new NamedIdentity("p").getValue())).setVersion(2L)
                .setNumber(BigInteger.valueOf(5)).setGasUsed(BigInteger.ONE).setTimestamp(1700000000000L)
                .setLogBloom(new byte[] {0, 1});
        return new BlockModel().setBlockHeader(header).setBlockBody(body);
    }

    /**
     * Three separate instances are needed: original is encoded, rlpCopy is filled from the RLP,
     * and jsonCopy is filled from the JSON.
     */
    private static <T extends IMychainObject<T>> void assertRoundTrips(T original, T rlpCopy, T jsonCopy) {
        byte[] rlp = original.toRlp();
        // decode2 returns a list whose element 0 is the model's top-level RlpList.
        Assert.assertArrayEquals(rlp, rlpCopy.fromRlp((RlpList) Rlp.decode2(rlp).get(0)).toRlp());
        Assert.assertEquals(original.toJson(), jsonCopy.fromJson(original.toJson()).toJson());
        // This relies on fromJson having filled jsonCopy on the line above, and shows that JSON
        // decoding restores everything that RLP encodes.
        Assert.assertArrayEquals(rlp, jsonCopy.toRlp());
    }

    @Test
    public void blockWithTransactionsReceiptsAndLogs() {
        Key key = new EccK1KeyV0Generator().generate();
        BlockModel block = block(call("demo", "transfer", key), call("demo", "mint", key));
        assertRoundTrips(block, new BlockModel(), new BlockModel());

        BlockModel copy = new BlockModel().fromRlp((RlpList) Rlp.decode2(block.toRlp()).get(0));
        TransactionModel tx = copy.getBlockBody().getTransactionList().get(0);
        Assert.assertEquals(tx.calcHash(), tx.getHash());
        Assert.assertTrue(key.verify(tx.getSignatureList().get(0), tx.getHash().getValue()));
        Assert.assertEquals("0000000a", SubnetIdUtils.getSubnetIdByChainId(tx.getGroupId()));
        // Index 1 is the second transaction's receipt; its single log is the one added by the
        // block helper.
        LogModel log = copy.getBlockBody().getReceiptList().get(1).getLogs().get(0);
        Assert.assertEquals(Collections.singletonList(COVERAGE_TOPIC), log.getTopics());
        // Element 2 of the log's RLP list is the topics list, and its first entry holds the bytes
        // of "coverage" rather than their hex text.
        RlpList topics = (RlpList) ((RlpList) Rlp.decode2(log.toRlp()).get(0)).get(2);
        Assert.assertArrayEquals("coverage".getBytes(), topics.get(0).getRlpData());
    }

    @Test
    public void accountAndContract() {
        PublicKey authKey = new PublicKey(new EccK1KeyV0Generator().generate().getPublicKey());
        AccountModel account = new AccountModel().setIdentity(new NamedIdentity("alice")).setBalance(BigInteger.TEN)
                .setAuthMap(new AuthMap().updateAuth(authKey, 100)).setRecoverKey(authKey).setRecoverTimestamp(3)
                .setEncryptionKey(new byte[] {4});
        assertRoundTrips(account, new AccountModel(), new AccountModel());
        // Looking up the decoded auth map with the original key object finds weight 100, so this
        // relies on PublicKey comparing by value.
        Assert.assertEquals(Integer.valueOf(100),
                new AccountModel().fromRlp((RlpList) Rlp.decode2(account.toRlp()).get(0)).getAuthMap().getAuthMap().get(authKey));

        // The code hash is made from a name's value only so that it has a fixed content.
        ContractModel contract = (ContractModel) new ContractModel().setCode(new byte[] {0, 1, 2})
                .setCodeHash(new Hash(new NamedIdentity("code").getValue())).setIdentity(new NamedIdentity("demo"))
                .setAuthMap(new AuthMap().updateAuth(authKey, 100)).setRecoverKey(authKey);
        assertRoundTrips(contract, new ContractModel(), new ContractModel());
    }
}
