package com.alipay.mychain.sdk.vm;

import java.math.BigInteger;
import java.util.List;

import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.vm.abi.datatype.Pair;
import com.alipay.mychain.sdk.vm.abi.datatype.Type;
import com.alipay.mychain.sdk.vm.wasm.WasmCodec;

/**
 * Replacement of the Mychain SDK's WASMParameter, written for Chainstack from its callers: the call data of a WASM
 * contract method (see {@link WasmCodec} for the encoding).
 */
public class WASMParameter extends AbstractWasmParameter {

    public WASMParameter() {
    }

    public WASMParameter(String methodSignature) {
        this.methodSignature = methodSignature;
    }

    public void addIdentity(Hash identity) {
        append(WasmCodec.encodeFixed(identity.getValue(), 32));
    }

    public void addIdentityArray(List<byte[]> identities) {
        append(WasmCodec.encodeInt(BigInteger.valueOf(identities.size()), 4, false));
        for (byte[] identity : identities) {
            append(WasmCodec.encodeFixed(identity, 32));
        }
    }

    public void addPairArray(List<Pair<? extends Type, ? extends Type>> pairs) {
        append(WasmCodec.encodeInt(BigInteger.valueOf(pairs.size()), 4, false));
        for (Pair<? extends Type, ? extends Type> pair : pairs) {
            append(pair.encode());
        }
    }
}
