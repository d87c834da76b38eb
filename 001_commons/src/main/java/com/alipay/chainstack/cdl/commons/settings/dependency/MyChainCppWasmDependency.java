package com.alipay.chainstack.cdl.commons.settings.dependency;

/**
 * dependency of MyChain-CPP-WASM
 *
 */
public class MyChainCppWasmDependency extends BaseDependency {

    /**
     * constructor.
     */
    public MyChainCppWasmDependency() {
    }
}
