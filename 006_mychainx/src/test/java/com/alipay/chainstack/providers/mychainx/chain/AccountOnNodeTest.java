/*
 * Creates an account, checks its status and that a duplicate name is refused, then makes it the
 * sender of contract calls. A frozen sender is refused and an unfrozen one is served again. A
 * second test stores a plain deposit and a related deposit and reads both back to check how their
 * data was kept.
 */
package com.alipay.chainstack.providers.mychainx.chain;

import com.alipay.chainstack.jbcc.mychainx.domain.account.Account;
import com.alipay.chainstack.jbcc.mychainx.domain.account.AccountManager;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Signer;
import com.alipay.chainstack.jbcc.mychainx.domain.contract.Contract;
import com.alipay.chainstack.jbcc.mychainx.domain.key.Key;
import com.alipay.chainstack.jbcc.mychainx.model.account.AccountStatus;
import com.alipay.chainstack.jbcc.mychainx.model.account.NamedIdentity;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.AccountCreateRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.DepositDataRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.RelatedDepositDataRequestModel;
import com.alipay.chainstack.jbcc.mychainx.util.keygen.EccK1KeyV0Generator;
import com.alipay.chainstack.providers.mychainx.exception.MychainxProviderException;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.vm.WASMParameter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/**
 * Account create / freeze / unfreeze and deposits, on the node stand-in.
 */
public class AccountOnNodeTest extends NodeTestBase {

    private static AccountCreateRequestModel create(String name, Keypair key) {
        // The one key is the only auth key, at weight 100, and is passed again as the fourth
        // constructor argument. The Administrator's identity, cast to NamedIdentity, is the
        // sender.
        Map<Keypair, Integer> authKeys = Collections.singletonMap(key, 100);
        return new AccountCreateRequestModel((NamedIdentity) admin.getId(), name, authKeys, key, null);
    }

    @Test
    public void createFreezeUnfreeze() {
        Key key = new EccK1KeyV0Generator().generate();
        String name = randomName("user").getName();
        NamedIdentity created = provider.createAccount(create(name, key.getKeyPair()));
        Assert.assertEquals(new NamedIdentity(name), created);
        Assert.assertEquals(AccountStatus.NORMAL, provider.queryAccount(created).getStatus());
        // A taken name makes createAccount return null rather than throw.
        Assert.assertNull("the name is taken", provider.createAccount(create(name, key.getKeyPair())));

        Account user = new Account().setName(name).setClient(provider).setSigner(new Signer().setKeys(
                Collections.singletonList(key)));
        AccountManager.getInstance().addAccount(user);
        Contract contract = new Contract(randomName("frz").getName(), provider).setCode(new byte[]{1}).setAdmin(admin);
        contract.deploy();
        WASMParameter ping = new WASMParameter("Ping");
        Assert.assertEquals(0, contract.call(created, ping).getResult());

        Assert.assertTrue(admin.freeze(created));
        Assert.assertEquals(AccountStatus.FREEZE, provider.queryAccount(created).getStatus());
        try {
            contract.call(created, ping);
            Assert.fail("a frozen account's call is refused");
        } catch (MychainxProviderException e) {
            Assert.assertTrue(e.getMessage().contains("frozen"));
        }
        Assert.assertTrue(admin.unfreeze(created));
        Assert.assertEquals(0, contract.call(created, ping).getResult());
        // The ghost name was never created, so the status change ends with an error result and
        // freeze reports false instead of throwing.
        Assert.assertFalse("no such account", admin.freeze(randomName("ghost")));
    }

    @Test
    public void depositPlainAndRelated() {
        byte[] data = "evidence".getBytes(StandardCharsets.UTF_8);
        ReceiptModel plain = provider.depositData((DepositDataRequestModel) new DepositDataRequestModel().setData(data)
                .setFrom(admin.getId()).setTo(admin.getId()));
        Assert.assertEquals(0, plain.getResult());
        Assert.assertArrayEquals(data, provider.queryTransaction(plain.getTxHash()).getData());

        ReceiptModel related = provider.relatedDepositData((RelatedDepositDataRequestModel) new RelatedDepositDataRequestModel()
                .setFlag(7).setData(data).setFrom(admin.getId()).setTo(admin.getId()));
        Assert.assertEquals(0, related.getResult());
        byte[] stored = provider.queryTransaction(related.getTxHash()).getData();
        // A related deposit is stored as the flag in 8 big-endian bytes followed by the data. Flag
        // 7 gives 0,0,0,0,0,0,0,7, so index 7 holds 7 and the payload starts at index 8.
        Assert.assertEquals(7, stored[7]);
        Assert.assertArrayEquals(data, Arrays.copyOfRange(stored, 8, stored.length));
    }
}
