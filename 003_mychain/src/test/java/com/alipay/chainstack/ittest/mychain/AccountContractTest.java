/*
 * Runs account and contract operations of TestBlockChain against one chain created for the whole
 * class after StandIns.docker(). The chain and the admin identity are kept in static fields shared
 * by both tests. Accounts are created plain, by name, and with a key copied out of the container,
 * then looked up as escrow accounts and frozen and unfrozen. Contracts are deployed and updated
 * from a file path and deployed through a ChainStackTestBase subclass, and a file of the wrong
 * kind is expected to be refused with an exact message.
 */
package com.alipay.chainstack.ittest.mychain;

import com.alipay.chainstack.ittest.mychain.base.ChainStackTestBase;
import com.alipay.chainstack.ittest.mychain.chain.TestBlockChain;
import com.alipay.chainstack.ittest.mychain.config.KeyConfig;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Account;
import com.alipay.chainstack.jbcc.mychainx.domain.contract.Contract;
import com.alipay.chainstack.jbcc.mychainx.model.account.AccountStatus;
import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.chainstack.jbcc.mychainx.model.contract.ContractModel;
import com.alipay.mychain.sdk.common.VMTypeEnum;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * accounts and contracts through TestBlockChain on the docker stand-in
 */
public class AccountContractTest {

    private static TestBlockChain chain;
    private static Identity admin;

    /**
     * StandIns.docker() is called before TestBlockChain.create() so that create has its Docker
     * endpoint; both tests then share this chain and admin.
     */
    @BeforeClass
    public static void createChain() throws Exception {
        StandIns.docker();
        chain = TestBlockChain.create();
        admin = chain.getAdminAccount().getId();
    }

    @Test
    public void accounts() throws Exception {
        assertNotNull(chain.createAccount().getAccountModel());
        // The System.nanoTime() suffix keeps the name apart from accounts left on the same chain
        // by earlier runs, so a fresh account is created here.
        String name = "named_" + System.nanoTime();
        Account named = chain.createAccount(admin, name);
        assertEquals(name, named.getName());
        assertNotNull(named.getAccountModel());

        // KeyConfig loads its private key from a file path, so the key bytes read from the
        // container are written to a temp file, which is deleted when the JVM exits.
        File keyFile = File.createTempFile("tester", ".key");
        keyFile.deleteOnExit();
        Files.write(keyFile.toPath(), TestBlockChain.getContainerChainInstance().getUserKey("/home/mychain/deployed/user/Tester001.key"));
        KeyConfig key = new KeyConfig().setPrivateKey(keyFile.getAbsolutePath()).setPassword("123abc");
        String keyed = "keyed_" + System.nanoTime();
        // The same key is given both as the signing key and as the recover key, and the last
        // argument is null; the resulting signer holds exactly that one key.
        Account configured = chain.createAccount(admin, keyed, Collections.singletonList(key), key, null);
        assertEquals(1, configured.getSigner().getKeys().size());
        assertNotNull(configured.getAccountModel());
        // an account that exists with the configured keys is taken as it is
        assertNotNull(chain.createAccount(admin, keyed, Collections.singletonList(key), key, null).getAccountModel());

        // Tester001 already exists on the chain, so the escrow lookup returns it by name; a fresh
        // name has no keys, and the call is expected to throw.
        assertEquals("Tester001", chain.createEscrowAccount("Tester001").getName());
        try {
            chain.createEscrowAccount("escrow_" + System.nanoTime());
            fail("the providers refuse a new account without keys");
        } catch (RuntimeException expected) {
            // refused by the provider
        }

        // Freeze and unfreeze both work by account name, and each returns an account whose model
        // already shows the new status.
        assertEquals(AccountStatus.FREEZE, chain.freezeAccount(name).getAccountModel().getStatus());
        assertEquals(AccountStatus.NORMAL, chain.unfreezeAccount(name).getAccountModel().getStatus());
    }

    @Test
    public void contracts() throws Exception {
        // The .wasc file gets a unique name in a temp directory; deploying it by path and then
        // updating it from the same path must both return a model.
        File code = new File(StandIns.tempDir("wasc"), "counter_" + System.nanoTime() + ".wasc");
        Files.write(code.toPath(), new byte[]{0, 'a', 's', 'm', 1, 0, 0, 0});
        ContractModel deployed = chain.deployContract(code.getAbsolutePath());
        assertNotNull(deployed);
        assertNotNull(chain.updateContract(code.getAbsolutePath()));

        // The empty anonymous subclass exists only to reach the helpers generateUniqueContractName
        // and deploy.
        ChainStackTestBase base = new ChainStackTestBase() {
        };
        Contract contract = new Contract().setName(base.generateUniqueContractName("Counter")).setCode(new byte[]{0, 'a', 's', 'm'})
                .setVmType(VMTypeEnum.WASM).setAdmin(admin).setClient(chain.getClient());
        base.deploy(contract);
        assertNotNull(chain.getClient().queryContract(contract.getId()));
        // A .wasm file in the same directory must be refused by deployContract with exactly the
        // message checked below.
        File wasm = new File(code.getParentFile(), "counter.wasm");
        Files.write(wasm.toPath(), new byte[]{0, 'a', 's', 'm'});
        try {
            chain.deployContract(wasm.getAbsolutePath());
            fail();
        } catch (RuntimeException e) {
            assertEquals("deploy contract failed, unable to parse contract", e.getMessage());
        }
    }
}
