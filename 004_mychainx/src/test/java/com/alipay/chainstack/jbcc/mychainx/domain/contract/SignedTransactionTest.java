/*
 * Drives contract, BAO, data-contract, account and deposit operations against CapturingClient and
 * inspects the transaction each captured request builds. setUp registers a fresh admin account in
 * the AccountManager singleton and binds the capturing client to it. lastSigned rebuilds the
 * transaction from the last captured request and checks its type. It also checks that the stored
 * hash matches a recomputation and that the transaction carries one signature the admin key
 * verifies. Tests call lastSigned right after each operation, so the check lands on the request
 * that operation just recorded.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.contract;

import com.alipay.chainstack.jbcc.mychainx.domain.account.Account;
import com.alipay.chainstack.jbcc.mychainx.domain.account.AccountManager;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Signer;
import com.alipay.chainstack.jbcc.mychainx.domain.bao.BaseBAO;
import com.alipay.chainstack.jbcc.mychainx.domain.blockchain.IBaseChainClient;
import com.alipay.chainstack.jbcc.mychainx.domain.key.Key;
import com.alipay.chainstack.jbcc.mychainx.exception.RichClientException;
import com.alipay.chainstack.jbcc.mychainx.exception.error.ErrorCode;
import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.chainstack.jbcc.mychainx.model.account.NamedIdentity;
import com.alipay.chainstack.jbcc.mychainx.model.acl.ContractACL;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.AccountCreateRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.BaseBAORequest;
import com.alipay.chainstack.jbcc.mychainx.model.request.BaseTxRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.DepositDataRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.RelatedDepositDataRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.chainstack.jbcc.mychainx.util.SubnetIdUtils;
import com.alipay.chainstack.jbcc.mychainx.util.keygen.EccK1KeyV0Generator;
import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.utils.VMUtils;
import com.alipay.mychain.sdk.vm.WASMOutput;
import com.alipay.mychain.sdk.vm.WASMParameter;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * the transactions the request models build are hashed and signed by the sender's key.
 */
public class SignedTransactionTest {

    /**
     * Every request the capturing client receives, in call order; each test instance gets its own
     * list.
     */
    private final List<Object> sent = new ArrayList<>();

    private Key adminKey;

    private Identity admin;

    private IBaseChainClient client;

    @Before
    public void setUp() {
        adminKey = new EccK1KeyV0Generator().generate();
        // The nanoTime suffix keeps names unique, because the account registry is shared across
        // tests.
        Account account = new Account().setName("admin_" + System.nanoTime()).setSigner(new Signer(adminKey));
        AccountManager.getInstance().addAccount(account);
        admin = account.getId();
        client = CapturingClient.create(sent);
        // The account's client is the capturing one, so account operations such as freeze go
        // through it too.
        account.setClient(client);
    }

    private TransactionModel lastSigned(TransactionType type) {
        // Rebuilds the transaction from the newest request only, so a check must follow the
        // operation it is meant for.
        TransactionModel tx = ((BaseTxRequestModel) sent.get(sent.size() - 1)).getTxObject();
        Assert.assertEquals(type, tx.getTxType());
        // The hash stored in the transaction must equal one recomputed from its content.
        Assert.assertEquals(tx.calcHash(), tx.getHash());
        Assert.assertEquals(1, tx.getSignatureList().size());
        Assert.assertTrue(adminKey.verify(tx.getSignatureList().get(0), tx.getHash().getValue()));
        return tx;
    }

    @Test
    public void contractDeployCallUpdate() {
        byte[] code = "wasm code".getBytes(StandardCharsets.UTF_8);
        Contract contract = new Contract().setName("demo").setCode(code).setAdmin(admin).setClient(client);

        // The gas limit of 500 must land in the transaction, and the null first argument must give
        // the same deploy data as constructDeployData with null.
        contract.deploy(null, BigInteger.ZERO, BigInteger.valueOf(500));
        TransactionModel deploy = lastSigned(TransactionType.TX_DEPLOY_CONTRACT);
        Assert.assertArrayEquals(VMUtils.constructDeployData(VMTypeEnum.WASM, code, null), deploy.getData());
        Assert.assertEquals(BigInteger.valueOf(500), deploy.getGas().getValue());
        Assert.assertEquals(new NamedIdentity("demo"), deploy.getTo());

        contract.call(new WASMParameter("transfer"));
        TransactionModel call = lastSigned(TransactionType.TX_CALL_CONTRACT);
        // The call data, read back as hex, decodes to the method name string.
        Assert.assertEquals("transfer", new WASMOutput(Hex.toHexString(call.getData())).getString());

        // localCall is also signed and captured as a call transaction.
        contract.localCall(admin, new WASMParameter("balance"), BigInteger.ZERO);
        lastSigned(TransactionType.TX_CALL_CONTRACT);

        contract.update();
        // An update carries the code encoded with its VM type, not the deploy data.
        Assert.assertArrayEquals(VMUtils.encodeVMType(VMTypeEnum.WASM, code),
                lastSigned(TransactionType.TX_UPDATE_CONTRACT).getData());
    }

    /**
     * Calls transfer with a uint32 argument of 10.
     */
    static class TransferRequest extends BaseBAORequest {
        @Override
        public Parameters getParameters() {
            WASMParameter parameter = new WASMParameter("transfer");
            parameter.addUInt32(BigInteger.TEN);
            return parameter;
        }
    }

    static class DemoBAO extends BaseBAO {
        DemoBAO(Contract contract) {
            super(contract);
        }

        ReceiptModel transfer(TransferRequest request) {
            return processTransaction(request);
        }
    }

    @Test
    public void baoCallSendsTheTransactionItRecords() {
        TransferRequest request = new TransferRequest();
        request.getReqContext().setAccount(admin);
        // Result 0 is the proxy's default receipt; the contract's subnet 0000000a must show up in
        // the transaction's group id.
        Assert.assertEquals(0, new DemoBAO(new Contract("demo", client).setSubnetId("0000000a")).transfer(request)
                .getResult());
        TransactionModel tx = lastSigned(TransactionType.TX_CALL_CONTRACT);
        // processTransaction records the sent transaction's hash and method signature in the
        // request context.
        Assert.assertEquals(tx.getHash(), request.getReqContext().getTxHash());
        Assert.assertEquals("the contract's subnet", "0000000a", SubnetIdUtils.getSubnetIdByChainId(tx.getGroupId()));
        Assert.assertEquals("transfer", request.getReqContext().getMethodSig());
    }

    @Test
    public void dataContractDeployAndAcl() {
        DataContract contract = (DataContract) new DataContract().setName("table").setCode("schema".getBytes())
                .setAdmin(admin).setClient(client);
        contract.deploy();
        lastSigned(TransactionType.TX_DEPLOY_CONTRACT);
        contract.setACL(new ContractACL(new NamedIdentity("reader")).setDataRead(true));
        lastSigned(TransactionType.TX_SET_CONTRACT_ACL);
        // The proxy answers getACL with one ACL that allows data reads, so this checks that the
        // answer is passed through.
        Assert.assertTrue(contract.getACL(new NamedIdentity("reader")).get(0).isDataRead());
        // Reading an ACL is still sent as a signed transaction.
        lastSigned(TransactionType.TX_GET_CONTRACT_ACL);
    }

    @Test
    public void accountCreateFreezeUnfreeze() {
        Keypair keypair = new EccK1KeyV0Generator().generate().getKeyPair();
        // The key pair is both the auth key, with weight 100, and the recover key.
        AccountCreateRequestModel create = (AccountCreateRequestModel) new AccountCreateRequestModel()
                .setAccountName("alice").setAuthKeys(Collections.singletonMap(keypair, 100))
                .setRecoverKey(keypair).setFrom(admin);
        // The proxy echoes the request's target, so createAccount returns the named identity.
        Assert.assertEquals(new NamedIdentity("alice"), client.createAccount(create));
        lastSigned(TransactionType.TX_CREATE_ACCOUNT);

        // Fetched from the registry by identity; it is the same account setUp bound to the
        // capturing client.
        Account operator = AccountManager.getInstance().getAccountByIdentity(admin);
        Assert.assertTrue(operator.freeze(new NamedIdentity("alice")));
        // The freeze transaction targets the account being frozen.
        Assert.assertEquals(new NamedIdentity("alice"), lastSigned(TransactionType.TX_FREEZE_ACCOUNT_CONTRACT).getTo());
        Assert.assertTrue(operator.unfreeze(new NamedIdentity("alice")));
        lastSigned(TransactionType.TX_UNFREEZE_ACCOUNT_CONTRACT);
    }

    @Test
    public void accountCreateWithoutKeysIsRefused() {
        try {
            // No auth keys are set, so building the transaction fails before anything is sent.
            new AccountCreateRequestModel().setAccountName("bob").setFrom(admin).getTxObject();
            Assert.fail();
        } catch (RichClientException e) {
            Assert.assertEquals(ErrorCode.ACCOUNT_KEY_EMPTY_INVALID, e.getErrorCode());
        }
    }

    @Test
    public void depositPlainAndRelated() {
        client.depositData((DepositDataRequestModel) new DepositDataRequestModel().setData(new byte[] {1, 2}).setFrom(admin));
        Assert.assertArrayEquals(new byte[] {1, 2}, lastSigned(TransactionType.TX_DEPOSIT_DATA).getData());

        client.relatedDepositData((RelatedDepositDataRequestModel) new RelatedDepositDataRequestModel().setFlag(7)
                .setData(new byte[] {1, 2}).setFrom(admin));
        // Related deposit data is the flag as eight big-endian bytes followed by the data, so flag
        // 7 and {1,2} give {0,0,0,0,0,0,0,7,1,2}.
        Assert.assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 7, 1, 2},
                lastSigned(TransactionType.TX_RELATED_DEPOSIT_DATA).getData());
    }
}
