/*
 * Holds one greeting and encodes it as the single string argument of the WASM method SetGreeting,
 * the call that HelloWorldBAO sends.
 */
package com.example.helloworld;

import com.alipay.chainstack.jbcc.mychainx.model.request.BaseBAORequest;
import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.vm.WASMParameter;

/**
 * request of HelloWorld.SetGreeting(greeting:string)
 */
public class SetGreetingRequest extends BaseBAORequest {

    private final String greeting;

    public SetGreetingRequest(String greeting) {
        this.greeting = greeting;
    }

    @Override
    public Parameters getParameters() {
        WASMParameter parameter = new WASMParameter("SetGreeting");
        parameter.addString(greeting);
        return parameter;
    }
}
