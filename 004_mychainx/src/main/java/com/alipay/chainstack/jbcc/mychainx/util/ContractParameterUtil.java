/*
 * Reads the method signature out of a contract call's parameters, whichever of the WASM, EVM or
 * DCVM parameter types they are.
 */
package com.alipay.chainstack.jbcc.mychainx.util;

import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.vm.DCVMParameter;
import com.alipay.mychain.sdk.vm.EVMParameter;
import com.alipay.mychain.sdk.vm.WASMParameter;

/**
 * 合约参数工具
 */
public final class ContractParameterUtil {

    private ContractParameterUtil() {
    }

    /**
     * @param parameters 合约调用参数
     * @return 参数中的方法签名, 未知参数类型返回null
     */
    public static String getMethodSignature(Parameters parameters) {
        // Checked in the order WASM, EVM, DCVM; a null argument or any other Parameters subtype
        // matches none of them and yields null.
        if (parameters instanceof WASMParameter) {
            return ((WASMParameter) parameters).getMethodSignature();
        } else if (parameters instanceof EVMParameter) {
            return ((EVMParameter) parameters).getMethodSignature();
        } else if (parameters instanceof DCVMParameter) {
            return ((DCVMParameter) parameters).getMethodSignature();
        }
        return null;
    }
}
