package com.example.helloworld;

import com.alipay.chainstack.ittest.mychain.base.BaseTestBAO;
import com.alipay.chainstack.jbcc.mychainx.domain.contract.Contract;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;

/**
 * BAO of the HelloWorld contract for tests: each call prints its trace
 */
public class HelloWorldBAO extends BaseTestBAO {

    public HelloWorldBAO(Contract contract) {
        super(contract);
    }

    /**
     * Sends the request as a transaction to the contract given to the constructor and returns its
     * receipt.
     */
    public ReceiptModel setGreeting(SetGreetingRequest request) {
        return processTransaction(request);
    }
}
