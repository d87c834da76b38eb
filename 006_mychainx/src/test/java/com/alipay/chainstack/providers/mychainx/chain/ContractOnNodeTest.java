/*
 * Covers a plain contract's deploy, update, call and local calls, the failures for unknown and
 * taken names, a call through a BAO subclass, and a data contract's ACLs. Outcomes are checked
 * through receipt results, against Ledger's public error constants for failures. State is read
 * back with provider queries. The nested HelloRequest and HelloBAO show a request that supplies
 * its own parameters and a BAO that sends it through processTransaction.
 */
package com.alipay.chainstack.providers.mychainx.chain;

import com.alipay.chainstack.jbcc.mychainx.domain.bao.BaseBAO;
import com.alipay.chainstack.jbcc.mychainx.domain.contract.Contract;
import com.alipay.chainstack.jbcc.mychainx.domain.contract.DataContract;
import com.alipay.chainstack.jbcc.mychainx.model.acl.ContractACL;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.BaseBAORequest;
import com.alipay.chainstack.jbcc.mychainx.model.request.ContractCallRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.chainstack.providers.mychainx.exception.MychainxProviderException;
import com.alipay.chainstack.stubs.node.Ledger;
import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.vm.WASMParameter;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Contract deploy / update / call / local call, a BAO call, data contract ACLs, on the node stand-in.
 */
public class ContractOnNodeTest extends NodeTestBase {

    /**
     * A WASM call of method Hello with one string argument.
     */
    private static WASMParameter hello(String who) {
        WASMParameter parameter = new WASMParameter("Hello");
        parameter.addString(who);
        return parameter;
    }

    /**
     * Drops the first byte of the stored code, the VM type byte, so tests compare only the bytes
     * they set: stored {t, 9, 9} gives {9, 9}.
     */
    private static byte[] code(Contract contract) {
        byte[] stored = provider.queryContract(contract.getId()).getCode();
        return Arrays.copyOfRange(stored, 1, stored.length);
    }

    @Test
    public void contractLifecycle() throws Exception {
        // Code is loaded from a file through setCodePath. Any non-empty bytes would deploy.
        File file = Files.createTempFile("contract", ".wasm").toFile();
        Files.write(file.toPath(), new byte[]{0, 97, 115, 109});
        Contract contract = new Contract(randomName("hello").getName(), provider).setCodePath(file.getPath())
                .setAdmin(admin);
        Assert.assertEquals(0, contract.deploy().getResult());
        Assert.assertArrayEquals(new byte[]{0, 97, 115, 109}, code(contract));
        // With one transaction per block, the current height is the block that holds the deploy.
        BigInteger deployedAt = provider.queryBlockHeight();

        Assert.assertEquals(0, contract.setCode(new byte[]{9, 9}).update().getResult());
        Assert.assertArrayEquals(new byte[]{9, 9}, code(contract));

        ReceiptModel called = contract.call(hello("world"));
        Assert.assertEquals(0, called.getResult());
        Assert.assertEquals(0, called.getOutput().length);
        Assert.assertEquals(TransactionType.TX_CALL_CONTRACT, provider.queryTransaction(called.getTxHash()).getTxType());

        BigInteger height = provider.queryBlockHeight();
        Assert.assertEquals(0, contract.localCall(hello("local")).getResult());
        // A contract counts as present at a block only from its creation block on. If the deploy
        // landed in block 5, a call at 5 passes (5 ≤ 5), and the call at 4 below returns
        // CONTRACT_NOT_EXIST.
        Assert.assertEquals(0, contract.localCall(admin.getId(), hello("at"), BigInteger.ZERO, deployedAt).getResult());
        Assert.assertEquals(Ledger.CONTRACT_NOT_EXIST, contract.localCall(admin.getId(), hello("before"), BigInteger.ZERO,
                deployedAt.subtract(BigInteger.ONE)).getResult());
        Assert.assertEquals("local calls stay off the chain", height, provider.queryBlockHeight());

        // A hand-built transaction is run locally first and committed afterwards. Finding its hash
        // on chain only after the commit shows that the local run stored nothing.
        TransactionModel prepared = ((ContractCallRequestModel) new ContractCallRequestModel().setParameters(hello("tx"))
                .setFrom(admin.getId()).setTo(contract.getId())).getTxObject();
        Assert.assertEquals(0, contract.localCall(prepared).getResult());
        Assert.assertEquals(0, contract.call(prepared).getResult());
        Assert.assertEquals(prepared.getHash(), provider.queryTransaction(prepared.getHash()).getHash());
    }

    @Test
    public void unknownContractAndTakenName() {
        Contract missing = new Contract(randomName("missing").getName(), provider).setAdmin(admin);
        // A call to an unknown contract is executed and committed with an error result, so it
        // returns a receipt instead of throwing.
        Assert.assertEquals(Ledger.CONTRACT_NOT_EXIST, missing.call(hello("x")).getResult());
        // Administrator is the existing admin account, so its identity is taken and the deploy
        // fails in execution.
        Contract taken = new Contract("Administrator", provider).setCode(new byte[]{1}).setAdmin(admin);
        Assert.assertEquals(Ledger.CONTRACT_ALREADY_EXIST, taken.deploy().getResult());
        try {
            // an update is sent from the contract itself: an unknown contract is an unknown sender
            missing.setCode(new byte[]{1}).update();
            Assert.fail("an unknown sender is refused");
        } catch (MychainxProviderException e) {
            // A refusal before execution throws, unlike the two receipt results above. The message
            // comes from the sender check.
            Assert.assertTrue(e.getMessage().contains("does not exist"));
        }
    }

    @Test
    public void baoCall() {
        Contract contract = new Contract(randomName("bao").getName(), provider).setCode(new byte[]{1}).setAdmin(admin);
        contract.deploy();
        HelloRequest request = new HelloRequest();
        // The context names the sender. After the call it also holds the tx hash, which is
        // compared with the receipt below.
        request.getReqContext().setAccount(admin.getId());
        ReceiptModel receipt = new HelloBAO(contract).hello(request);
        Assert.assertEquals(0, receipt.getResult());
        Assert.assertEquals(request.getReqContext().getTxHash(), receipt.getTxHash());
        // The committed transaction targets the contract the BAO was built with.
        Assert.assertEquals(contract.getId(), provider.queryTransaction(receipt.getTxHash()).getTo());
    }

    @Test
    public void dataContractAcl() {
        DataContract data = (DataContract) new DataContract(randomName("data").getName(), provider)
                .setCode("{\"schema\":1}".getBytes()).setAdmin(admin);
        Assert.assertEquals(0, data.deploy().getResult());
        ContractACL reader = new ContractACL(randomName("reader")).setDataRead(true).setSchemaRead(true);
        ContractACL writer = new ContractACL(randomName("writer")).setDataWrite(true);
        Assert.assertEquals(0, data.setACL(reader, writer).getResult());
        // ACLs come back in the order asked: writer, then reader. The third name has no entry and
        // reads as 0, so all of its rights are false.
        List<ContractACL> acls = data.getACL(writer.getContract(), reader.getContract(), randomName("other"));
        Assert.assertEquals(writer.toString(), acls.get(0).toString());
        Assert.assertEquals(reader.toString(), acls.get(1).toString());
        Assert.assertFalse(acls.get(2).isDataRead() || acls.get(2).isDataWrite() || acls.get(2).isSchemaRead());
    }

    /** a generated-style BAO request. */
    static class HelloRequest extends BaseBAORequest {
        @Override
        public Parameters getParameters() {
            return hello("bao");
        }
    }

    /** a generated-style BAO. */
    static class HelloBAO extends BaseBAO {
        HelloBAO(Contract contract) {
            super(contract);
        }

        /**
         * The BAO sends the request's own parameters, Hello("bao"), to its contract.
         */
        ReceiptModel hello(HelloRequest request) {
            return processTransaction(request);
        }
    }
}
