/*
 * Runs a small ChainStackTestBase test, Probe, through MyChainJunitRunner with user.dir pointed at
 * a temporary project, and checks which kind of chain the runner hands the test. The
 * project-settings.yaml of that project defines three networks. A node and a BaaS REST front end
 * over it are started once for the class. The settings name a docker network, a direct network on
 * the node port with Tester001 given by id, and a rest network with Tester001 as the default
 * account by name. runProbe sets the system properties, runs Probe and restores them, so each call
 * sees only the network it asks for.
 */
package com.alipay.chainstack.ittest.mychain;

import com.alipay.chainstack.ittest.mychain.base.ChainStackTestBase;
import com.alipay.chainstack.ittest.mychain.chain.TestBlockChain;
import com.alipay.chainstack.ittest.mychain.runner.MyChainJunitRunner;
import com.alipay.chainstack.jbcc.mychainx.domain.contract.Contract;
import com.alipay.chainstack.jbcc.mychainx.model.account.AccountStatus;
import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.chainstack.providers.baasrest.chain.BaaSRestChainProvider;
import com.alipay.chainstack.providers.mychainx.chain.MychainxChainProvider;
import com.alipay.chainstack.stubs.node.NodeStandIn;
import com.alipay.chainstack.stubs.rest.BaaSRestStandIn;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.vm.WASMParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * the runner picks the network of project-settings.yaml (-Dnetwork, else the first, none means docker)
 */
public class MyChainJunitRunnerTest {

    private static NodeStandIn node;
    private static BaaSRestStandIn rest;
    private static File project;

    /**
     * a contract test as an author writes it: it records the chain the runner gave it
     */
    public static class Probe extends ChainStackTestBase {
        /**
         * This is static so the outer test can read what the nested run stored; runProbe resets it
         * to null first, so a chain left by an earlier run is never taken.
         */
        static TestBlockChain chain;

        @Test
        public void probe() {
            chain = getTestBlockChain();
        }
    }

    @BeforeClass
    public static void startStandIns() throws Exception {
        // The order matters: the REST front end wraps the started node, and the settings written
        // last embed both ports and files from the node directory.
        StandIns.docker();
        File nodeDir = StandIns.tempDir("node");
        int nodePort = StandIns.freePort();
        node = NodeStandIn.start(nodePort, nodeDir);
        int restPort = StandIns.freePort();
        rest = BaaSRestStandIn.start(node, restPort);
        project = StandIns.tempDir("project");
        // The access secret is given to the settings as a file path under the node directory.
        File secret = new File(nodeDir, BaaSRestStandIn.ACCESS_KEY_FILE);
        String testerKeys = "        keys:\n          - private_key: " + new File(nodeDir, "user/Tester001.key")
                + "\n            password: 123abc\n";
        String tester = "    accounts:\n      tester:\n        name: Tester001\n        default: true\n" + testerKeys;
        // On the direct network the account is given by id, the hex form of DEFAULT_USER_IDENTITY,
        // with the same key; the test later expects it as the admin.
        String testerById = "    accounts:\n      tester:\n        id: " + TestBlockChain.DEFAULT_USER_IDENTITY.hexStrValue()
                + "\n" + testerKeys;
        // local, of type docker, is listed first, so a run with no network property gets the
        // docker chain; direct points at the node port and certificates, and rest at the REST
        // port.
        writeSettings("networks:\n"
                + "  local:\n    type: docker\n    version: latest\n"
                + "  direct:\n    type: direct\n    nodes: [\"127.0.0.1:" + nodePort + "\"]\n"
                + "    ssl_key: " + new File(nodeDir, "node0/certs/server.key") + "\n    ssl_key_password: 123abc\n"
                + "    ca_cert: " + new File(nodeDir, "node0/certs/ca.crt") + "\n" + testerById
                + "  rest:\n    type: rest\n    rest_url: http://127.0.0.1:" + restPort + "\n    chain_id: chain\n"
                + "    kms_id: kms\n    tenant_id: tenant\n    access_id: access\n    access_secret: " + secret + "\n" + tester);
    }

    @AfterClass
    public static void stopStandIns() {
        rest.close();
        node.close();
    }

    private static void writeSettings(String networks) throws Exception {
        // Every settings file starts with project name Probe and the contract type; the networks
        // text is appended as given, and an empty string leaves no networks.
        Files.write(new File(project, "project-settings.yaml").toPath(),
                ("name: Probe\ncontract_type: MYCHAIN_CPPWASM\n" + networks).getBytes(StandardCharsets.UTF_8));
    }

    private static TestBlockChain runProbe(String network) throws Exception {
        // The runner reads its settings from user.dir and its choice from the network property.
        // Both are reset in finally even when an assertion fails, so later runs do not see the
        // wrong project or network. network is cleared rather than restored.
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", project.getAbsolutePath());
        if (network != null) {
            System.setProperty("network", network);
        }
        try {
            Probe.chain = null;
            // Probe runs in its own JUnitCore run, and any failures it reports become the
            // assertion text.
            Result result = new JUnitCore().run(Request.runner(new MyChainJunitRunner(Probe.class)));
            assertTrue(String.valueOf(result.getFailures()), result.wasSuccessful());
            assertNotNull(Probe.chain);
            return Probe.chain;
        } finally {
            System.setProperty("user.dir", userDir);
            System.clearProperty("network");
        }
    }

    @Test
    public void picksNetworkFromProjectSettings() throws Exception {
        TestBlockChain docker = runProbe(null);
        assertNotNull(TestBlockChain.getContainerChainInstance());
        assertEquals("Administrator", docker.getAdminAccount().getName());

        // The direct network must give a MychainxChainProvider client. On it, a one-byte contract
        // is deployed and a Ping call is expected to return 0, then a new account is created and
        // frozen.
        TestBlockChain direct = runProbe("direct");
        assertTrue(direct.getClient() instanceof MychainxChainProvider);
        Identity admin = direct.getAdminAccount().getId();
        assertEquals("the admin given by id", TestBlockChain.DEFAULT_USER_IDENTITY, admin);
        String contract = "direct_" + System.nanoTime();
        direct.deployContract(contract, new byte[]{1}, VMTypeEnum.WASM, admin);
        assertEquals(0, new Contract(contract, direct.getClient()).call(admin, new WASMParameter("Ping")).getResult());
        String user = direct.createAccount().getName();
        assertEquals(AccountStatus.FREEZE, direct.freezeAccount(user).getAccountModel().getStatus());

        // The rest network must give a BaaSRestChainProvider client on which the admin account can
        // be queried.
        TestBlockChain baas = runProbe("rest");
        assertTrue(baas.getClient() instanceof BaaSRestChainProvider);
        assertNotNull(baas.getClient().queryAccount(baas.getAdminAccount().getId()));
    }

    @Test
    public void noNetworkMeansDocker() throws Exception {
        File settings = new File(project, "project-settings.yaml");
        // The settings with networks are saved and put back in finally, so the other test finds
        // them whichever order the tests run in.
        byte[] withNetworks = Files.readAllBytes(settings.toPath());
        writeSettings("");
        try {
            TestBlockChain chain = runProbe(null);
            // With no networks at all, the runner still starts a container chain and uses a
            // MychainxChainProvider client.
            assertTrue(chain.getClient() instanceof MychainxChainProvider);
            assertNotNull(TestBlockChain.getContainerChainInstance());
        } finally {
            Files.write(settings.toPath(), withNetworks);
        }
    }
}
