package com.alipay.mychain.sdk.utils;

import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.rlp.Rlp;

/**
 * Replacement of the Mychain SDK's VMUtils, written for Chainstack from its callers.
 * Contract code is stored with its VM type byte first; the deploy data of a transaction is the RLP list
 * [ type byte || code, init parameters ].
 */
public class VMUtils {

    /**
     * @return the VM type byte followed by the code
     */
    public static byte[] encodeVMType(VMTypeEnum vmType, byte[] code) {
        if (vmType == null) {
            throw new IllegalArgumentException("vm type is null");
        }
        byte[] body = code == null ? new byte[0] : code;
        byte[] out = new byte[body.length + 1];
        out[0] = (byte) vmType.getType();
        System.arraycopy(body, 0, out, 1, body.length);
        return out;
    }

    /**
     * @param params the encoded init parameters, may be null
     * @return RLP list [ encodeVMType(vmType, code), params ]
     */
    public static byte[] constructDeployData(VMTypeEnum vmType, byte[] code, byte[] params) {
        return Rlp.encodeList(Rlp.encodeElement(encodeVMType(vmType, code)), Rlp.encodeElement(params));
    }
}
