/*
 * Deploys the HelloWorld artifact as WASM under a unique name on the chain the runner provides,
 * and sends one SetGreeting call through HelloWorldBAO. It then checks the collected test result:
 * its tx hash must match the receipt, the result code must be 0 and no logs may be emitted.
 */
package com.example.helloworld;

import com.alipay.chainstack.ittest.mychain.assertor.Assertor;
import com.alipay.chainstack.ittest.mychain.base.ChainStackTestBase;
import com.alipay.chainstack.ittest.mychain.chain.TestBlockChain;
import com.alipay.chainstack.ittest.mychain.collector.TestResult;
import com.alipay.chainstack.ittest.mychain.runner.MyChainJunitRunner;
import com.alipay.chainstack.jbcc.mychainx.domain.contract.Contract;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.mychain.sdk.common.VMTypeEnum;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

/**
 * contract test of HelloWorld: the runner gives it the chain of project-settings.yaml (a docker network here)
 */
@RunWith(MyChainJunitRunner.class)
public class HelloWorldTest extends ChainStackTestBase {

    @Test
    public void setGreeting() throws IOException {
        TestBlockChain chain = getTestBlockChain();
        // The chain's admin account is the contract's admin and the chain's client sends it. The
        // unique name keeps repeated runs from hitting a taken name.
        Contract contract = deploy(new Contract()
                .setName(generateUniqueContractName("HelloWorld"))
                .setCode(getContractArtifact("HelloWorld"))
                .setVmType(VMTypeEnum.WASM)
                .setAdmin(chain.getAdminAccount().getId())
                .setClient(chain.getClient()));

        SetGreetingRequest request = new SetGreetingRequest("hello, chainstack");
        // The sender is set on the request's context before the BAO sends it.
        request.getReqContext().setAccount(chain.getAdminAccount());
        ReceiptModel receipt = new HelloWorldBAO(contract).setGreeting(request);

        // The result is collected for the same request object that was sent.
        TestResult result = collectTestResult(request);
        assertEquals(receipt.getTxHash(), result.getReceiptModel().getTxHash());
        Assertor.assertCodeEqual(0, result);
        Assertor.assertLogNumEqual(0, result);
    }
}
