/*
 * Starts one NodeStandIn on a free port for the class, writes a TestConfig json that points at it,
 * and checks that TestBlockChain.attach loads the admin with four keys and creates the autoInit
 * account. The node directory dir supplies the certificates and user key files the json refers to.
 * A second test checks that creating a chain, initialising accounts or creating an account fails
 * with the expected message when no admin is configured.
 */
package com.alipay.chainstack.ittest.mychain;

import com.alipay.chainstack.ittest.mychain.chain.TestBlockChain;
import com.alipay.chainstack.ittest.mychain.config.AccountConfig;
import com.alipay.chainstack.ittest.mychain.config.TestConfig;
import com.alipay.chainstack.jbcc.mychainx.domain.account.AccountManager;
import com.alipay.chainstack.stubs.node.NodeStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * TestBlockChain.attach from a TestConfig json resource, and the admin checks of a test config
 */
public class AttachTest {

    private static NodeStandIn node;
    private static File dir;
    private static int port;

    /**
     * The port and the directory are kept static because the json built in the test refers to
     * both; the node is closed once all tests have run.
     */
    @BeforeClass
    public static void startNode() throws Exception {
        dir = StandIns.tempDir("attach");
        port = StandIns.freePort();
        node = NodeStandIn.start(port, dir);
    }

    @AfterClass
    public static void stopNode() {
        node.close();
    }

    /**
     * Builds one key entry of the json: the absolute path of a key file under dir/user, with no
     * weight field, so KeyConfig's default weight of 100 applies.
     */
    private static String key(String file) {
        return String.format("{\"privateKey\": \"%s\", \"password\": \"123abc\"}", new File(dir, "user/" + file).getAbsolutePath());
    }

    @Test
    public void attachFromJsonResource() throws Exception {
        String accountName = "attached_" + System.nanoTime();
        // The Administrator entry has four keys and no autoInit, so it is taken as an existing
        // account. The second entry has autoInit true and uses the Tester001 key as both key and
        // recover key, so attach must create it through the admin. The ssl key, certificate and CA
        // come from the node's node0/certs directory.
        String json = "{\"admin\": \"Administrator\",\n"
                + " \"attachConfig\": {\"hosts\": [\"127.0.0.1:" + port + "\"],"
                + "  \"sslKeyPath\": \"" + new File(dir, "node0/certs/server.key").getAbsolutePath() + "\", \"keyPassword\": \"123abc\","
                + "  \"certPath\": \"" + new File(dir, "node0/certs/server.crt").getAbsolutePath() + "\","
                + "  \"caCertPath\": \"" + new File(dir, "node0/certs/ca.crt").getAbsolutePath() + "\"},\n"
                + " \"accounts\": [{\"name\": \"Administrator\", \"keys\": [" + key("Administrator1.key") + "," + key("Administrator2.key")
                + "," + key("Administrator3.key") + "," + key("Administrator4.key") + "]},\n"
                + "  {\"name\": \"" + accountName + "\", \"autoInit\": true, \"keys\": [" + key("Tester001.key") + "],"
                + "   \"recoverKey\": " + key("Tester001.key") + "}]}";
        File config = new File(dir, "test-config.json");
        Files.write(config.toPath(), json.getBytes(StandardCharsets.UTF_8));

        TestBlockChain chain = TestBlockChain.attach(config.getAbsolutePath());
        assertEquals("Administrator", chain.getAdminAccount().getName());
        assertEquals(4, chain.getAdminAccount().getSigner().getKeys().size());
        assertNotNull(chain.getAdminAccount().getAccountModel());
        // The new account is looked up in AccountManager by name and then queried on the chain,
        // which shows that attach actually created it.
        assertNotNull(chain.getClient().queryAccount(AccountManager.getInstance().getAccountByName(accountName).getId()));
    }

    @Test
    public void adminMustBeConfigured() throws Exception {
        StandIns.docker();
        // The config has no admin field and lists only Tester001.
        TestConfig config = new TestConfig().setAccounts(Collections.singletonList(new AccountConfig().setName("Tester001")));
        try {
            // The failure from create(config) arrives wrapped, so the message is checked on the
            // cause, not on the outer exception.
            TestBlockChain.create(config);
            fail();
        } catch (RuntimeException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().contains("chain admin account is not configured"));
        }
        try {
            // initAccounts gets an admin name that no entry of the account list carries, and fails
            // with its own message.
            new TestBlockChain().initAccounts("Administrator", config.getAccounts());
            fail();
        } catch (RuntimeException e) {
            assertEquals("chain admin is not configured", e.getMessage());
        }
        try {
            // A bare TestBlockChain has no admin account, so createAccount fails with this
            // message.
            new TestBlockChain().createAccount();
            fail();
        } catch (RuntimeException e) {
            assertEquals("admin account is not configured", e.getMessage());
        }
    }
}
