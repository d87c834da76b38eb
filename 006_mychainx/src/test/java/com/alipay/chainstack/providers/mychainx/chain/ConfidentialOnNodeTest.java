/*
 * Runs confidential contracts through a second provider, built per test from an option that names
 * an envelope seal key. The shared provider from NodeTestBase reads the chain to check what was
 * committed. Receipts from the second provider come back sealed and are opened with ROOT_KEY
 * before their results are checked. The last test seals for a freshly generated RSA key that the
 * node does not hold, and expects a refusal with nothing deployed.
 */
package com.alipay.chainstack.providers.mychainx.chain;

import com.alipay.chainstack.jbcc.mychainx.domain.contract.ConfidentialContract;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ConfidentialReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.chainstack.jbcc.mychainx.util.SubnetIdUtils;
import com.alipay.chainstack.providers.mychainx.exception.MychainxProviderException;
import com.alipay.mychain.sdk.vm.WASMParameter;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.util.Collections;

import org.junit.Assert;
import org.junit.Test;

/**
 * Confidential contract deploy / call / update through the node stand-in's TEE, with the RSA and with the EC
 * seal key the node wrote (handed on from the ClientOption, as TeeSimContainerChain does), receipts decrypted.
 */
public class ConfidentialOnNodeTest extends NodeTestBase {

    /**
     * The same key is given to every ConfidentialContract and used to decrypt its receipts, so the
     * two uses must match.
     */
    private static final String ROOT_KEY = "my-root-key";

    private static MychainxChainProvider teeProvider(String sealKeyFile) throws Exception {
        // The seal public keys are read from the kms_agent folder in the node's data dir. The
        // provider is started here, and the caller shuts it down.
        File pem = new File(node.getDataDir(), "node0/bin/tee_package/kms_agent/" + sealKeyFile);
        MychainxChainProvider tee = new MychainxChainProvider(option()
                .setEnvelopeSealKeyPaths(Collections.singletonList(pem.getPath())));
        Assert.assertTrue(tee.startUp());
        return tee;
    }

    /**
     * Fails the test unless the receipt is confidential, then returns the inner receipt decrypted
     * with ROOT_KEY.
     */
    private static ReceiptModel decrypted(ReceiptModel receipt) {
        Assert.assertTrue(receipt instanceof ConfidentialReceiptModel);
        return ((ConfidentialReceiptModel) receipt).decrypt(ROOT_KEY);
    }

    /**
     * subnetId is null in the RSA case and a fixed id in the EC case. It is set on the contract
     * and checked against the committed transaction's group id.
     */
    private static void deployCallUpdate(MychainxChainProvider tee, String subnetId) {
        ConfidentialContract contract = (ConfidentialContract) new ConfidentialContract(randomName("tee").getName(), tee,
                ROOT_KEY).setCode(new byte[]{1, 2}).setAdmin(admin).setSubnetId(subnetId);
        Assert.assertEquals(0, decrypted(contract.deploy()).getResult());
        // Each committed transaction has its own block, so the first transaction of the last block
        // is the deploy. Its group id must map back to the subnet id that was set, or to null when
        // none was set.
        Assert.assertEquals(subnetId, SubnetIdUtils.getSubnetIdByChainId(
                provider.queryLastBlock().getBlockBody().getTransactionList().get(0).getGroupId()));
        Assert.assertNotNull(provider.queryContract(contract.getId()));

        ReceiptModel sealed = contract.call(new WASMParameter("Secret"));
        ReceiptModel called = decrypted(sealed);
        Assert.assertEquals(0, called.getResult());
        // On chain the call is stored as TX_CONFIDENTIAL, and the receipt queried by hash decrypts
        // just like the one that call returned.
        Assert.assertEquals(TransactionType.TX_CONFIDENTIAL, provider.queryTransaction(sealed.getTxHash()).getTxType());
        Assert.assertEquals(0, decrypted(new ConfidentialReceiptModel(provider.queryReceipt(sealed.getTxHash())))
                .getResult());
        Assert.assertEquals(0, called.getOutput().length);
        BigInteger height = provider.queryBlockHeight();
        Assert.assertEquals(0, decrypted(contract.localCall(new WASMParameter("Peek"))).getResult());
        // An unchanged height shows that nothing was committed.
        Assert.assertEquals("a local call stays off the chain", height, provider.queryBlockHeight());

        Assert.assertEquals(0, decrypted(contract.setCode(new byte[]{3}).update()).getResult());
        byte[] code = provider.queryContract(contract.getId()).getCode();
        // Stored code starts with a VM type byte, so only the last byte is compared with the 3
        // just set.
        Assert.assertEquals(3, code[code.length - 1]);
        tee.shutdown();
    }

    @Test
    public void rsaSealKey() throws Exception {
        deployCallUpdate(teeProvider("test_rsa_seal_pubkey.pem"), null);
    }

    @Test
    public void ecSealKey() throws Exception {
        deployCallUpdate(teeProvider("test_ec_seal_pubkey.pem"), "0000000a");
    }

    @Test
    public void sealedForAnotherKeyIsRefused() throws Exception {
        // A fresh 2048-bit key that the node never wrote, handed over as encoded bytes rather than
        // as a file path.
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        MychainxChainProvider tee = new MychainxChainProvider(option().setEnvelopeSealKeys(
                Collections.singletonList(rsa.generateKeyPair().getPublic().getEncoded())));
        tee.startUp();
        ConfidentialContract contract = (ConfidentialContract) new ConfidentialContract(randomName("tee").getName(), tee,
                ROOT_KEY).setCode(new byte[]{1}).setAdmin(admin);
        try {
            contract.deploy();
            // The node cannot open the envelope with its seal keys, answers with an error code and
            // commits nothing. The provider raises this as MychainxProviderException.
            Assert.fail("the node holds no key the request is sealed for");
        } catch (MychainxProviderException e) {
            Assert.assertTrue(e.getMessage().contains("sealed for no key"));
        }
        // Because the refused deploy was never committed, the contract id is unknown.
        Assert.assertNull(provider.queryContract(contract.getId()));
        tee.shutdown();
    }
}
