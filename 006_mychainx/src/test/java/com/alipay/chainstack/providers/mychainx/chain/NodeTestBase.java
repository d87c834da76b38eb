/*
 * Static fields hold the node, the provider and the Administrator account shared by the test
 * classes that extend this one. startNode runs before a class's tests: it starts the node in a
 * temp folder, starts a provider from option, and registers the Administrator with four keys.
 * stopNode shuts the provider down before closing the node. The helpers give subclasses fresh
 * options, keys read from the node's files, and unique names.
 */
package com.alipay.chainstack.providers.mychainx.chain;

import com.alipay.chainstack.jbcc.mychainx.domain.account.Account;
import com.alipay.chainstack.jbcc.mychainx.domain.account.AccountManager;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Signer;
import com.alipay.chainstack.jbcc.mychainx.domain.key.ECCK1Key;
import com.alipay.chainstack.jbcc.mychainx.domain.key.Key;
import com.alipay.chainstack.jbcc.mychainx.model.account.NamedIdentity;
import com.alipay.chainstack.providers.mychainx.option.ClientOption;
import com.alipay.chainstack.stubs.node.NodeStandIn;
import com.alipay.mychain.sdk.common.NetworkType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * starts the node stand-in in-process on a free port and a MychainxChainProvider on it, with the Administrator
 * account (its four keys read from the node's files, as ContainerChain does) registered.
 */
public abstract class NodeTestBase {

    /**
     * Reassigned by startNode for each test class, and null before it runs.
     */
    protected static NodeStandIn node;

    protected static MychainxChainProvider provider;

    protected static Account admin;

    @BeforeClass
    public static void startNode() throws Exception {
        node = NodeStandIn.start(0, Files.createTempDirectory("node-test").toFile());
        provider = new MychainxChainProvider(option());
        // startUp reports failure as false, so it is turned into an exception that stops the
        // class's tests before any of them use the provider.
        if (!provider.startUp()) {
            throw new IllegalStateException("provider start up failed");
        }
        List<Key> keys = new ArrayList<>();
        // The key files Administrator1 to Administrator4, all with password 123abc.
        for (int i = 1; i <= 4; i++) {
            keys.add(userKey("Administrator" + i));
        }
        admin = new Account().setName("Administrator").setClient(provider).setSigner(new Signer().setKeys(keys));
        AccountManager.getInstance().addAccount(admin);
    }

    @AfterClass
    public static void stopNode() {
        provider.shutdown();
        node.close();
    }

    /**
     * Builds a new option on each call, so a caller can add seal keys without changing the shared
     * provider.
     */
    protected static ClientOption option() throws Exception {
        File certs = new File(node.getDataDir(), "node0/certs");
        return new ClientOption().setNetworkType(NetworkType.TLS)
                .setHosts("127.0.0.1:" + node.getPort())
                .setSslKeyPath(new File(certs, "server.key").getPath()).setKeyPassword("123abc")
                .setCertPath(new File(certs, "server.crt").getPath())
                .setCaCertPath(new File(certs, "ca.crt").getPath());
    }

    protected static Key userKey(String user) throws Exception {
        Key key = new ECCK1Key().setPrivateKey(Files.readAllBytes(new File(node.getDataDir(), "user/" + user + ".key")
                .toPath())).setPrivateKeyPassword("123abc");
        // init is called before the key is returned.
        key.init();
        return key;
    }

    protected static NamedIdentity randomName(String prefix) {
        // Eight random UUID characters follow the prefix, for example user1a2b3c4d, so names do
        // not clash between tests on one node.
        return new NamedIdentity(prefix + UUID.randomUUID().toString().substring(0, 8));
    }
}
