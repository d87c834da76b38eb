/*
 * Base class for BAO responses, with a helper that turns a failed transaction's output bytes into
 * an error message.
 */
package com.alipay.chainstack.jbcc.mychainx.model.response;

import com.alipay.mychain.sdk.vm.WASMOutput;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.util.encoders.Hex;

/**
 * BAO响应的基类
 */
public class BaseBAOResponse {

    /**
     * 解出失败交易输出中的错误信息: 合约以WASM字符串写出, 否则按UTF-8文本读
     *
     * @param output 交易输出
     * @return 错误信息, 输出为空时返回空串
     */
    public static String decodeErrorMsg(byte[] output) {
        if (output == null || output.length == 0) {
            return "";
        }
        try {
            // WASMOutput reads a hex string, so the raw bytes are hex-encoded first; any failure
            // to decode falls back to plain UTF-8 text.
            return new WASMOutput(Hex.toHexString(output)).getString();
        } catch (Exception e) {
            return new String(output, StandardCharsets.UTF_8);
        }
    }
}
