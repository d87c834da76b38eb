/*
 * Runs BaaSRestChainProvider end to end against a ledger started by NodeStandIn and a REST server
 * from BaaSRestStandIn that sits on top of it. One provider, built in start from ClientOption
 * using key files in the node's data directory, is shared through static fields by every test.
 * Because of that, tests use random contract, account and biz id names, and compare heights
 * against the current height instead of fixed numbers. The tests cover deploying, updating and
 * calling contracts (on chain, local and async), deposits, queries of blocks, transactions,
 * receipts and accounts, and account creation. They also cover a handshake signed with another
 * access key and answers that fail.
 */
package com.alipay.chainstack.providers.baasrest.chain;

import com.alipay.chainstack.jbcc.mychainx.domain.contract.Contract;
import com.alipay.chainstack.jbcc.mychainx.model.account.AccountModel;
import com.alipay.chainstack.jbcc.mychainx.model.account.NamedIdentity;
import com.alipay.chainstack.jbcc.mychainx.model.block.BlockModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.AccountCreateRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.ContractCallRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.DepositDataRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.chainstack.jbcc.mychainx.util.keygen.EccK1KeyV0Generator;
import com.alipay.chainstack.providers.baasrest.constants.BaaSRestCipher;
import com.alipay.chainstack.providers.baasrest.option.ClientOption;
import com.alipay.chainstack.stubs.node.NodeStandIn;
import com.alipay.chainstack.stubs.rest.BaaSRestStandIn;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.vm.WASMParameter;
import com.antfinancial.mychain.baas.tool.restclient.RestClient;

import java.io.File;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every call BaaSRestChainProvider implements, against the BaaS REST stand-in on a node stand-in's ledger,
 * the provider built from ClientOption with the node's key files; then a failed handshake and unsuccessful answers.
 */
public class BaaSRestChainProviderTest {

    /**
     * ADMIN sends and administers every transaction here. Its key is the node's
     * user/Administrator1.key, opened with the password set in option.
     */
    private static final NamedIdentity ADMIN = new NamedIdentity("Administrator");

    private static NodeStandIn node;

    private static BaaSRestStandIn rest;

    private static BaaSRestChainProvider provider;

    /**
     * rest.getPort() supplies the port the provider connects to, so the REST server must start
     * before the option is built. startUp must succeed before any test runs.
     */
    @BeforeClass
    public static void start() throws Exception {
        node = NodeStandIn.start(0, Files.createTempDirectory("baas-rest-test").toFile());
        rest = BaaSRestStandIn.start(node, 0);
        provider = new BaaSRestChainProvider(option(new File(node.getDataDir(), BaaSRestStandIn.ACCESS_KEY_FILE)));
        Assert.assertTrue(provider.startUp());
    }

    /**
     * The REST server is closed before the node it uses.
     */
    @AfterClass
    public static void stop() {
        rest.close();
        node.close();
    }

    /**
     * Only the access secret file varies between calls, so failedHandshake can change that one
     * setting and keep the rest, including the account key password.
     */
    private static ClientOption option(File accessSecret) {
        return new ClientOption().setRestUrl("http://127.0.0.1:" + rest.getPort()).setChainId("test-biz")
                .setTenantId("tenant").setAccessId("chainstack").setAccessSecretPath(accessSecret.getPath())
                .setCipher(BaaSRestCipher.ec).setDefaultAccount(ADMIN.getName())
                .setDefaultAccountKeyPath(new File(node.getDataDir(), "user/Administrator1.key").getPath())
                .setDefaultAccountKeyPassword("123abc");
    }

    /**
     * The result is the prefix plus 8 characters of a UUID, for example "hello" + "1a2b3c4d". This
     * keeps names distinct on the shared ledger.
     */
    private static String randomName(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * Builds a call to the method "Hello" with a single string argument.
     */
    private static WASMParameter hello(String who) {
        WASMParameter parameter = new WASMParameter("Hello");
        parameter.addString(who);
        return parameter;
    }

    /**
     * The stored code holds one more leading byte than was deployed. Dropping index 0 (stored [x,
     * 1, 2, 3] becomes [1, 2, 3]) lets the test compare it with the deployed bytes.
     */
    private static byte[] storedCode(Contract contract) {
        byte[] stored = provider.queryContract(contract.getId()).getCode();
        return Arrays.copyOfRange(stored, 1, stored.length);
    }

    @Test
    public void contractDeployUpdateAndCalls() {
        // A result of 0 marks a successful transaction throughout these tests.
        Contract contract = new Contract(randomName("hello"), provider).setCode(new byte[]{1, 2, 3}).setAdmin(ADMIN);
        Assert.assertEquals(0, contract.deploy().getResult());
        Assert.assertArrayEquals(new byte[]{1, 2, 3}, storedCode(contract));
        Assert.assertEquals(0, contract.setCode(new byte[]{9, 9}).update().getResult());
        Assert.assertArrayEquals(new byte[]{9, 9}, storedCode(contract));

        ReceiptModel called = contract.call(hello("world"));
        Assert.assertEquals(0, called.getResult());
        Assert.assertEquals(TransactionType.TX_CALL_CONTRACT, provider.queryTransaction(called.getTxHash()).getTxType());

        // The height is read before the local call; finding it unchanged afterwards shows the call
        // added no block.
        BigInteger height = provider.queryBlockHeight();
        Assert.assertEquals(0, contract.localCall(hello("local")).getResult());
        Assert.assertEquals("a local call stays off the chain", height, provider.queryBlockHeight());

        ContractCallRequestModel async = (ContractCallRequestModel) new ContractCallRequestModel()
                .setParameters(hello("async")).setFrom(ADMIN).setTo(contract.getId());
        // Even with asyncCall set, the test expects a receipt whose block number is one above the
        // height read before the local call.
        async.setAsyncCall(true).setBizId(randomName("order"));
        ReceiptModel asyncReceipt = provider.callContract(async);
        Assert.assertEquals(0, asyncReceipt.getResult());
        Assert.assertEquals(height.add(BigInteger.ONE), asyncReceipt.getBlockNumber());
        Assert.assertEquals(contract.getId(), provider.queryTransaction(asyncReceipt.getTxHash()).getTo());
    }

    @Test
    public void depositsAndChainQueries() {
        byte[] data = "evidence".getBytes(StandardCharsets.UTF_8);
        // The deposit is sent from ADMIN to ADMIN.
        ReceiptModel deposited = provider.depositData((DepositDataRequestModel) new DepositDataRequestModel().setData(data)
                .setFrom(ADMIN).setTo(ADMIN));
        Assert.assertEquals(0, deposited.getResult());
        Hash txHash = deposited.getTxHash();

        BigInteger height = provider.queryBlockHeight();
        // The test expects the deposit to be in the newest block, so the current height equals its
        // block number.
        Assert.assertEquals(deposited.getBlockNumber(), height);
        BlockModel last = provider.queryLastBlock();
        Assert.assertEquals(height, last.getBlockHeader().getNumber());
        // The newest block's first transaction and first receipt are expected to be the deposit's.
        Assert.assertEquals(txHash, last.getBlockBody().getTransactionList().get(0).getHash());
        Assert.assertEquals(0, last.getBlockBody().getReceiptList().get(0).getResult());
        Hash blockHash = provider.queryLastBlockHeader().getHash();
        Assert.assertEquals(last.getBlockHeader().getHash(), blockHash);
        Assert.assertEquals(blockHash, provider.queryBlockByNumber(height).getBlockHeader().getHash());
        Assert.assertEquals(blockHash, provider.queryBlockHeaderByNumber(height).getHash());
        // The newest block's parent hash must equal the hash of the block one below it, which
        // links the block queries together.
        Assert.assertEquals(last.getBlockHeader().getParentHash(),
                provider.queryBlockHeaderByNumber(height.subtract(BigInteger.ONE)).getHash());

        TransactionModel tx = provider.queryTransaction(txHash);
        Assert.assertEquals(TransactionType.TX_DEPOSIT_DATA, tx.getTxType());
        // The deposited bytes come back unchanged as the transaction data.
        Assert.assertArrayEquals(data, tx.getData());
        Assert.assertEquals(height, tx.getBlockNumber());
        ReceiptModel receipt = provider.queryReceipt(txHash);
        Assert.assertEquals(0, receipt.getResult());
        Assert.assertEquals(height, receipt.getBlockNumber());

        DepositDataRequestModel async = (DepositDataRequestModel) new DepositDataRequestModel().setData(data)
                .setFrom(ADMIN).setTo(ADMIN);
        async.setAsyncCall(true).setBizId(randomName("order"));
        ReceiptModel asyncReceipt = provider.depositData(async);
        Assert.assertEquals(0, asyncReceipt.getResult());
        // The async deposit is expected in the block right after the first deposit's block.
        Assert.assertEquals(height.add(BigInteger.ONE), asyncReceipt.getBlockNumber());

        // getDelegateClient exposes the RestClient that the provider wraps.
        Assert.assertTrue(provider.getDelegateClient() instanceof RestClient);
    }

    @Test
    public void createAndQueryAccounts() {
        AccountModel admin = provider.queryAccount(ADMIN);
        Assert.assertEquals(ADMIN, admin.getIdentity());
        // The test expects the node's administrator account to have exactly 4 auth keys.
        Assert.assertEquals(4, admin.getAuthMap().getAuthMap().size());
        NamedIdentity unknown = new NamedIdentity(randomName("user"));
        // An account that does not exist is answered with null, not an exception.
        Assert.assertNull("an unknown account is null", provider.queryAccount(unknown));

        Keypair key = new EccK1KeyV0Generator().generate().getKeyPair();
        Map<Keypair, Integer> authKeys = Collections.singletonMap(key, 100);
        // The random name from unknown is reused, so the new account is one that did not exist a
        // moment earlier, and the returned identity must match it.
        NamedIdentity created = provider.createAccount(
                new AccountCreateRequestModel(ADMIN, unknown.getName(), authKeys, key, null));
        Assert.assertEquals(unknown, created);
        AccountModel account = provider.queryAccount(created);
        Assert.assertEquals(created, account.getIdentity());
        // The new account has a single auth entry, and its encoded bytes equal the keypair's
        // encoded public key.
        Assert.assertArrayEquals(key.getPubkeyEncoded(), account.getAuthMap().getAuthMap().keySet().iterator().next().getValue());
    }

    @Test
    public void failedHandshake() throws Exception {
        // A fresh RSA key, written as a PEM "PRIVATE KEY" into a temporary file, replaces the
        // node's access key, so the server is expected to refuse the handshake.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        StringWriter pem = new StringWriter();
        try (PemWriter writer = new PemWriter(pem)) {
            writer.writeObject(new PemObject("PRIVATE KEY", generator.generateKeyPair().getPrivate().getEncoded()));
        }
        File otherKey = Files.createTempFile("access", ".key").toFile();
        Files.write(otherKey.toPath(), pem.toString().getBytes(StandardCharsets.UTF_8));
        ClientOption strangerOption = option(otherKey);
        // The option's toString must not print the default account key password.
        Assert.assertFalse("the key password stays out of a printed option", strangerOption.toString().contains("123abc"));
        BaaSRestChainProvider stranger = new BaaSRestChainProvider(strangerOption);
        try {
            stranger.startUp();
            Assert.fail("a handshake signed with another key is refused");
        } catch (RuntimeException e) {
            // startUp wraps the failure, and the message of its cause is exactly "baas rest client
            // handshake fail".
            Assert.assertEquals("baas rest client handshake fail", e.getCause().getMessage());
        }
    }

    @Test
    public void unsuccessfulAnswers() {
        // Ten blocks beyond the current height is a block that does not exist yet, and the error
        // message must carry "code: 404".
        BigInteger beyond = provider.queryBlockHeight().add(BigInteger.TEN);
        try {
            provider.queryBlockByNumber(beyond);
            Assert.fail("an unknown block is an unsuccessful answer");
        } catch (RuntimeException e) {
            Assert.assertTrue(e.getMessage(), e.getMessage().contains("code: 404"));
        }
        // This contract is never deployed.
        Contract missing = new Contract(randomName("missing"), provider).setCode(new byte[]{1}).setAdmin(ADMIN);
        try {
            // an update is sent from the contract itself: an unknown contract is an unknown sender
            missing.update();
            Assert.fail("a transaction of an unknown sender is refused");
        } catch (RuntimeException e) {
            // The refusal message must say "does not exist".
            Assert.assertTrue(e.getMessage(), e.getMessage().contains("does not exist"));
        }
    }
}
