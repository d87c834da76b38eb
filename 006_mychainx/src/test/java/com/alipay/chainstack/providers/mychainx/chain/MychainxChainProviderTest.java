/*
 * Checks the provider's block, transaction, receipt, account and contract queries against one
 * deployed contract, including the overloads that take a chain id. It also checks
 * related-transaction counts and paging over a few related deposits. Another test starts a
 * provider from key and certificate bytes instead of paths. The last rejects a malformed chain id.
 */
package com.alipay.chainstack.providers.mychainx.chain;

import com.alipay.chainstack.jbcc.mychainx.domain.contract.Contract;
import com.alipay.chainstack.jbcc.mychainx.model.account.AccountModel;
import com.alipay.chainstack.jbcc.mychainx.model.block.BlockModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.RelatedDepositDataRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.chainstack.providers.mychainx.option.ClientOption;
import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.crypto.hash.Hash;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * The queries of MychainxChainProvider against the node stand-in, after a deploy or related deposits put
 * transactions on chain.
 */
public class MychainxChainProviderTest extends NodeTestBase {

    /**
     * A well-formed 40-hex-character id for the chain-id overloads, which must agree with the
     * overloads that take none.
     */
    private static final String CHAIN_ID = "0000000000000000000000000000000000000000";

    @Test
    public void queries() {
        Contract contract = new Contract(randomName("query").getName(), provider).setCode(new byte[]{1, 2, 3})
                .setAdmin(admin);
        ReceiptModel deployed = contract.deploy();
        Assert.assertEquals(0, deployed.getResult());
        Hash txHash = deployed.getTxHash();

        // Each committed transaction gets its own block, so the height equals the deploy's block
        // number, and the last block holds the deploy and its receipt at index 0.
        BigInteger height = provider.queryBlockHeight();
        Assert.assertEquals(deployed.getBlockNumber(), height);
        Assert.assertEquals(height, provider.queryBlockHeight(CHAIN_ID));
        BlockModel last = provider.queryLastBlock();
        Assert.assertEquals(height, last.getBlockHeader().getNumber());
        Assert.assertEquals(txHash, last.getBlockBody().getTransactionList().get(0).getHash());
        Assert.assertEquals(txHash, last.getBlockBody().getReceiptList().get(0).getTxHash());
        Hash blockHash = provider.queryLastBlockHeader().getHash();
        Assert.assertEquals(last.getBlockHeader().getHash(), blockHash);
        Assert.assertEquals(blockHash, provider.queryBlockByNumber(height).getBlockHeader().getHash());
        Assert.assertEquals(height, provider.queryBlockByHash(blockHash).getBlockHeader().getNumber());
        Assert.assertEquals(blockHash, provider.queryBlockHeaderByNumber(CHAIN_ID, height).getHash());
        Assert.assertEquals(height, provider.queryBlockHeaderByHash(blockHash).getNumber());
        // Asking for a block ten above the top gives null rather than an exception.
        Assert.assertNull(provider.queryBlockByNumber(height.add(BigInteger.TEN)));

        TransactionModel tx = provider.queryTransaction(txHash);
        Assert.assertEquals(TransactionType.TX_DEPLOY_CONTRACT, tx.getTxType());
        Assert.assertEquals(height, tx.getBlockNumber());
        Assert.assertEquals(admin.getId(), tx.getFrom());
        List<TransactionModel> txs = provider.queryTransactionList(CHAIN_ID, Collections.singletonList(txHash));
        Assert.assertEquals(txHash, txs.get(0).getHash());
        ReceiptModel receipt = provider.queryReceipt(txHash);
        Assert.assertEquals(0, receipt.getResult());
        Assert.assertEquals(height, receipt.getBlockNumber());

        AccountModel account = provider.queryAccount(admin.getId());
        Assert.assertEquals(admin.getId(), account.getIdentity());
        // The Administrator has four keys, one per key file, so its auth map has four entries.
        Assert.assertEquals(4, account.getAuthMap().getAuthMap().size());
        Assert.assertNull(provider.queryAccount(randomName("nobody")));
        // Stored code begins with the VM type byte, so indexes 1 to 3 hold the deployed {1, 2, 3}.
        Assert.assertTrue(Arrays.equals(new byte[]{1, 2, 3}, Arrays.copyOfRange(
                provider.queryContract(CHAIN_ID, contract.getId()).getCode(), 1, 4)));
        Assert.assertNull(provider.queryContract(randomName("nothing")));

        Assert.assertTrue(provider.getDelegateClient() instanceof MychainClient);
    }

    /**
     * Commits a related deposit from and to the Administrator, with the given flag and one data
     * byte, and returns its tx hash.
     */
    private static Hash relatedDeposit(long flag) {
        return provider.relatedDepositData((RelatedDepositDataRequestModel) new RelatedDepositDataRequestModel()
                .setFlag(flag).setData(new byte[]{1}).setFrom(admin.getId()).setTo(admin.getId())).getTxHash();
    }

    @Test
    public void relatedTransactions() {
        Hash first = relatedDeposit(41);
        Hash second = relatedDeposit(41);
        relatedDeposit(42);
        // Only this test in the class makes related deposits on this node, so the counts are
        // exact: two with flag 41 and one with flag 42.
        Assert.assertEquals(2, provider.queryRelatedTransactionListSize(admin.getId(), 41));
        Assert.assertEquals(1, provider.queryRelatedTransactionListSize(CHAIN_ID, admin.getId(), 42));
        // Order 0 keeps the oldest first, so first comes before second.
        List<TransactionModel> related = provider.queryRelatedTransactionList(admin.getId(), 41, 10, 0);
        Assert.assertEquals(Arrays.asList(first, second), Arrays.asList(related.get(0).getHash(), related.get(1).getHash()));
        Assert.assertEquals(2, related.size());
        // A non-zero order reverses the list before the limit is applied, so a limit of 1 leaves
        // only the newest, second.
        related = provider.queryRelatedTransactionList(CHAIN_ID, admin.getId(), 41, 1, 1);
        Assert.assertEquals(1, related.size());
        Assert.assertEquals("the newest first", second, related.get(0).getHash());
        Assert.assertEquals(0, provider.queryRelatedTransactionListSize(randomName("nobody"), 41));
    }

    @Test
    public void startsFromKeyAndCertificateBytes() throws Exception {
        File certs = new File(node.getDataDir(), "node0/certs");
        // Key bytes with their password, then the node certificate and the CA certificate, all
        // read from the node's certs folder.
        ClientOption option = new ClientOption(Collections.singletonList("127.0.0.1:" + node.getPort()),
                Files.readAllBytes(new File(certs, "server.key").toPath()), "123abc",
                Files.readAllBytes(new File(certs, "server.crt").toPath()),
                Files.readAllBytes(new File(certs, "ca.crt").toPath()));
        Assert.assertNotNull("the CA certificate becomes the trust store", option.getTrustStore());
        MychainxChainProvider bytesProvider = new MychainxChainProvider(option);
        Assert.assertTrue(bytesProvider.startUp());
        Assert.assertTrue(bytesProvider.queryBlockHeight().signum() > 0);
        bytesProvider.shutdown();
    }

    @Test
    public void invalidChainId() {
        try {
            provider.queryBlockHeight("not-a-chain-id");
            Assert.fail("a chain id is 40 hex characters");
        } catch (RuntimeException e) {
            // Any RuntimeException passes, provided its message mentions the chain id.
            Assert.assertTrue(e.getMessage().contains("chain id"));
        }
    }
}
