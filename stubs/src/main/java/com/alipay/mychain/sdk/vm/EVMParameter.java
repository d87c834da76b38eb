package com.alipay.mychain.sdk.vm;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.alipay.mychain.sdk.common.Parameters;
import org.bouncycastle.jcajce.provider.digest.Keccak;

/**
 * Replacement of the Mychain SDK's EVMParameter, written for Chainstack from its callers: the call data of an EVM
 * method without arguments, the 4-byte selector (first bytes of Keccak-256 of the signature).
 */
public class EVMParameter implements Parameters {

    private final String methodSignature;

    public EVMParameter(String methodSignature) {
        this.methodSignature = methodSignature;
    }

    public String getMethodSignature() {
        return methodSignature;
    }

    @Override
    public byte[] getData() {
        return Arrays.copyOf(new Keccak.Digest256().digest(methodSignature.getBytes(StandardCharsets.UTF_8)), 4);
    }
}
