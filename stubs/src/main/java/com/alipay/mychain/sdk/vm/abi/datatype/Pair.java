package com.alipay.mychain.sdk.vm.abi.datatype;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Replacement of the Mychain SDK's Pair, written for Chainstack from its callers: a key and a value, encoded one
 * after the other.
 */
public class Pair<K extends Type, V extends Type> extends Type<List<Type>> {

    private final K first;
    private final V second;

    public Pair(K first, V second) {
        super(Arrays.<Type>asList(first, second));
        this.first = first;
        this.second = second;
    }

    @Override
    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] key = first.encode();
        byte[] val = second.encode();
        out.write(key, 0, key.length);
        out.write(val, 0, val.length);
        return out.toByteArray();
    }
}
