package com.alipay.chainstack.ittest.mychain;

import com.alipay.chainstack.ittest.mychain.chain.ContainerChain;
import com.alipay.chainstack.ittest.mychain.chain.TeeSimContainerChain;
import com.alipay.chainstack.ittest.mychain.chain.TestBlockChain;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Account;
import com.alipay.chainstack.jbcc.mychainx.domain.account.AccountManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * T2: TestBlockChain.create and createTee on the docker stand-in
 */
public class ContainerChainTest {

    @Test
    public void createAndCreateTee() throws Exception {
        String dockerUrl = StandIns.docker();
        TestBlockChain chain = TestBlockChain.create();
        ContainerChain container = TestBlockChain.getContainerChainInstance();
        assertEquals("Administrator", chain.getAdminAccount().getName());
        assertEquals(4, chain.getAdminAccount().getSigner().getKeys().size());
        assertNotNull(chain.getAdminAccount().getAccountModel());
        Account tester = AccountManager.getInstance().getAccountByName("Tester001");
        assertEquals(1, tester.getSigner().getKeys().size());
        assertNotNull(chain.getClient().queryAccount(tester.getId()));

        TestBlockChain tee = TestBlockChain.createTee("latest", dockerUrl);
        assertTrue(TestBlockChain.getContainerChainInstance() instanceof TeeSimContainerChain);
        TeeSimContainerChain teeContainer = (TeeSimContainerChain) TestBlockChain.getContainerChainInstance();
        assertTrue(teeContainer != container);
        assertEquals(1, teeContainer.getMychainOption().getEnvelopeSealKeys().size());
        assertNotNull(tee.getClient().queryAccount(tee.getAdminAccount().getId()));
        assertTrue(TestBlockChain.create() != null && TestBlockChain.getContainerChainInstance() == teeContainer);
    }
}
