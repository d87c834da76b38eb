/*
 * Checks TestBlockChain.create and createTee against the Docker endpoint returned by
 * StandIns.docker(), and checks that a container chain whose health check fails is removed. After
 * create, the admin and Tester001 accounts are registered with their keys. createTee then replaces
 * the static container instance with a TeeSimContainerChain, and a later plain create reuses it.
 * startedContainer carries the container id out of an anonymous subclass whose check runs during
 * construction.
 */
package com.alipay.chainstack.ittest.mychain;

import com.alipay.chainstack.ittest.mychain.chain.ContainerChain;
import com.alipay.chainstack.ittest.mychain.chain.TeeSimContainerChain;
import com.alipay.chainstack.ittest.mychain.chain.TestBlockChain;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Account;
import com.alipay.chainstack.jbcc.mychainx.domain.account.AccountManager;
import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.exception.NotFoundException;
import com.github.dockerjava.core.DockerClientBuilder;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * TestBlockChain.create and createTee on the docker stand-in
 */
public class ContainerChainTest {

    /**
     * This is static so the overriding method, which runs inside the ContainerChain constructor,
     * can record the id before the constructor throws.
     */
    private static String startedContainer;

    @Test
    public void createAndCreateTee() throws Exception {
        String dockerUrl = StandIns.docker();
        TestBlockChain chain = TestBlockChain.create();
        ContainerChain container = TestBlockChain.getContainerChainInstance();
        assertEquals("Administrator", chain.getAdminAccount().getName());
        assertEquals(4, chain.getAdminAccount().getSigner().getKeys().size());
        assertNotNull(chain.getAdminAccount().getAccountModel());
        // create registers the default accounts in the AccountManager singleton, and this lookup
        // by name depends on that.
        Account tester = AccountManager.getInstance().getAccountByName("Tester001");
        assertEquals(1, tester.getSigner().getKeys().size());
        assertNotNull(chain.getClient().queryAccount(tester.getId()));

        TestBlockChain tee = TestBlockChain.createTee("latest", dockerUrl);
        assertTrue(TestBlockChain.getContainerChainInstance() instanceof TeeSimContainerChain);
        TeeSimContainerChain teeContainer = (TeeSimContainerChain) TestBlockChain.getContainerChainInstance();
        assertTrue(teeContainer != container);
        assertEquals(1, teeContainer.getMychainOption().getEnvelopeSealKeys().size());
        assertNotNull(tee.getClient().queryAccount(tee.getAdminAccount().getId()));
        // A plain create after createTee keeps the TEE container as the static instance and does
        // not switch back to the first container.
        assertTrue(TestBlockChain.create() != null && TestBlockChain.getContainerChainInstance() == teeContainer);

        // the block height checks leave no thread behind
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("test-block-chain-thread")) {
                // Each matching thread gets up to five seconds to end; the assertion names any
                // thread still alive.
                thread.join(5000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    @Test(timeout = 60000)
    public void aChainWhoseProcessNeverShowsFailsAndIsRemoved() throws Exception {
        String dockerUrl = StandIns.docker();
        try {
            // checkChainStatus is overridden to record containerId and to require a process that
            // does not exist, so startup fails inside the constructor and the chain must clean up
            // after itself.
            new ContainerChain(dockerUrl, "latest") {
                @Override
                public void checkChainStatus() {
                    startedContainer = containerId;
                    checkProcessesAliveness(Collections.singletonList("no-such-process"));
                }
            };
            fail();
        } catch (RuntimeException e) {
            assertEquals("failed to start container chain", e.getMessage());
        }
        // A Docker client on the same URL inspects the recorded id, and NotFoundException shows
        // the container is gone; the 60-second test timeout bounds a start that hangs.
        try (DockerClient client = DockerClientBuilder.getInstance(dockerUrl).build()) {
            client.inspectContainerCmd(startedContainer).exec();
            fail("the container is removed");
        } catch (NotFoundException expected) {
            // removed
        }
    }
}
