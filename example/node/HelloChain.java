/*
 * Connects a MychainxChainProvider to a node on localhost, using the node's key and certificate
 * files under the data folder. It registers the Administrator with its four key files, prints the
 * block height, then deploys a small WASM module, calls it once and reads the contract back,
 * printing each result. The provider is shut down in the finally block, whatever fails after
 * start-up.
 */
import com.alipay.chainstack.jbcc.mychainx.domain.account.Account;
import com.alipay.chainstack.jbcc.mychainx.domain.account.AccountManager;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Signer;
import com.alipay.chainstack.jbcc.mychainx.domain.contract.Contract;
import com.alipay.chainstack.jbcc.mychainx.domain.key.ECCK1Key;
import com.alipay.chainstack.jbcc.mychainx.domain.key.Key;
import com.alipay.chainstack.jbcc.mychainx.model.contract.ContractModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.providers.mychainx.chain.MychainxChainProvider;
import com.alipay.chainstack.providers.mychainx.option.ClientOption;
import com.alipay.mychain.sdk.vm.WASMParameter;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.encoders.Hex;

/**
 * Example: deploys and calls a contract through MychainxChainProvider on a running node (see README).
 * Arguments: the node's data folder and its port.
 */
public class HelloChain {
    /**
     * a WebAssembly module (version 1) that exports one function, Hello, which returns at once
     */
    private static final byte[] HELLO_WASM = Hex.decode(
            "0061736d01000000010401600000030201000709010548656c6c6f00000a040102000b");

    /**
     * args[0] is the data folder and args[1] is the port. Missing arguments throw
     * ArrayIndexOutOfBoundsException before anything is opened.
     */
    public static void main(String[] args) {
        String dir = args[0];
        ClientOption option = new ClientOption().setHosts("127.0.0.1:" + args[1])
                .setSslKeyPath(dir + "/node0/certs/server.key").setKeyPassword("123abc")
                .setCertPath(dir + "/node0/certs/server.crt").setCaCertPath(dir + "/node0/certs/ca.crt");
        MychainxChainProvider chain = new MychainxChainProvider(option);
        // This throws before the try, so no shutdown runs for a provider that never started.
        if (!chain.startUp()) {
            throw new IllegalStateException("cannot reach the node");
        }
        try {
            List<Key> keys = new ArrayList<>();
            for (int i = 1; i <= 4; i++) {
                // Each key file is opened with the password 123abc, like the server key.
                keys.add(new ECCK1Key(dir + "/user/Administrator" + i + ".key", "123abc"));
            }
            Account admin = new Account().setName("Administrator").setClient(chain).setSigner(new Signer().setKeys(keys));
            AccountManager.getInstance().addAccount(admin);
            System.out.println("block height: " + chain.queryBlockHeight());
            // The millisecond time makes the name new on each run, so the deploy does not meet a
            // taken name.
            Contract hello = new Contract("hello-" + System.currentTimeMillis(), chain)
                    .setCode(HELLO_WASM).setAdmin(admin);
            ReceiptModel deployed = hello.deploy();
            System.out.println("deploy " + hello.getName() + ": result " + deployed.getResult()
                    + ", block " + deployed.getBlockNumber() + ", tx " + deployed.getTxHash().hexStrValue());
            WASMParameter parameters = new WASMParameter("Hello");
            parameters.addString("world");
            ReceiptModel called = hello.call(parameters);
            System.out.println("call Hello(world): result " + called.getResult() + ", block " + called.getBlockNumber()
                    + ", output bytes " + called.getOutput().length);
            ContractModel contract = chain.queryContract(hello.getId());
            System.out.println("contract " + contract.getIdentity().hexStrValue()
                    + " holds " + contract.getCode().length + " code bytes");
        } finally {
            chain.shutdown();
        }
    }
}
