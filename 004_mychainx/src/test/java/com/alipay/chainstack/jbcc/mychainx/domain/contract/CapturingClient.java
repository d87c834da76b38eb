/*
 * Fakes an IBaseChainClient with a dynamic proxy so contract and account code can run without a
 * chain. Each call that has arguments adds its first argument to the caller's list, and the answer
 * is picked by the method's return type. Tests read the list back to inspect the exact request
 * that would have been sent.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.contract;

import com.alipay.chainstack.jbcc.mychainx.domain.blockchain.IBaseChainClient;
import com.alipay.chainstack.jbcc.mychainx.model.acl.ContractACL;
import com.alipay.chainstack.jbcc.mychainx.model.account.NamedIdentity;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.AccountCreateRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.response.DataContractGetACLResponseModel;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

/**
 * a chain client for tests: keeps the request of each call and answers success.
 */
final class CapturingClient {

    private CapturingClient() {
    }

    static IBaseChainClient create(List<Object> requests) {
        return (IBaseChainClient) Proxy.newProxyInstance(CapturingClient.class.getClassLoader(),
                new Class<?>[] {IBaseChainClient.class}, (proxy, method, args) -> {
                    // Calls with no arguments are answered but not recorded.
                    if (args != null) {
                        requests.add(args[0]);
                    }
                    if (method.getReturnType() == DataContractGetACLResponseModel.class) {
                        return new DataContractGetACLResponseModel().setContractACLs(
                                Collections.singletonList(new ContractACL().setDataRead(true)));
                    }
                    // A method returning NamedIdentity must take an AccountCreateRequestModel
                    // first; the answer echoes that request's target account.
                    if (method.getReturnType() == NamedIdentity.class) {
                        return ((AccountCreateRequestModel) args[0]).getTo();
                    }
                    // Any other return type gets a successful receipt with result 0.
                    return new ReceiptModel().setResult(0);
                });
    }
}
