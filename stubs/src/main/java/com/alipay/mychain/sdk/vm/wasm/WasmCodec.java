package com.alipay.mychain.sdk.vm.wasm;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Part of the Mychain SDK replacement, written for Chainstack: the one WASM/DCVM ABI encoding that
 * WASMParameter, DCVMParameter, WASMOutput and MyWasmTypeDecoder share.
 * <ul>
 * <li>intN / uintN: N/8 bytes, little-endian (two's complement for signed); bool: 1 byte 0 or 1</li>
 * <li>string / bytes: a uint32 length, then the bytes (UTF-8 for strings)</li>
 * <li>identity / bytes32: 32 bytes as they are</li>
 * <li>array: a uint32 count, then each item; pair: the key, then the value</li>
 * <li>call data: the method signature as a string, then the arguments in order</li>
 * </ul>
 */
public final class WasmCodec {

    private WasmCodec() {
    }

    public static byte[] encodeInt(BigInteger value, int bytes, boolean signed) {
        BigInteger min = signed ? BigInteger.ONE.shiftLeft(bytes * 8 - 1).negate() : BigInteger.ZERO;
        BigInteger max = signed ? BigInteger.ONE.shiftLeft(bytes * 8 - 1) : BigInteger.ONE.shiftLeft(bytes * 8);
        if (value == null || value.compareTo(min) < 0 || value.compareTo(max) >= 0) {
            throw new IllegalArgumentException(String.format("%s does not fit in %s%d", value, signed ? "int" : "uint",
                bytes * 8));
        }
        byte[] out = new byte[bytes];
        BigInteger v = value;
        for (int i = 0; i < bytes; i++) {
            out[i] = v.byteValue();
            v = v.shiftRight(8);
        }
        return out;
    }

    public static byte[] encodeBytes(byte[] data) {
        byte[] body = data == null ? new byte[0] : data;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(encodeInt(BigInteger.valueOf(body.length), 4, false), 0, 4);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    public static byte[] encodeString(String value) {
        return encodeBytes(value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] encodeFixed(byte[] data, int size) {
        if (data == null || data.length != size) {
            throw new IllegalArgumentException("expected " + size + " bytes");
        }
        return data.clone();
    }

    /**
     * Reads values one after another from encoded data.
     */
    public static class Reader {

        private final byte[] data;
        private int          pos;

        public Reader(byte[] data, int pos) {
            this.data = data;
            this.pos = pos;
        }

        /**
         * @return the bytes read since the given position
         */
        public byte[] readSince(int start) {
            return Arrays.copyOfRange(data, start, pos);
        }

        public byte[] readFixed(int size) {
            if (pos + size > data.length) {
                throw new IllegalArgumentException(String.format("wasm data too short: need %d bytes at %d, have %d",
                    size, pos, data.length));
            }
            byte[] out = Arrays.copyOfRange(data, pos, pos + size);
            pos += size;
            return out;
        }

        public BigInteger readInt(int bytes, boolean signed) {
            byte[] le = readFixed(bytes);
            byte[] be = new byte[bytes];
            for (int i = 0; i < bytes; i++) {
                be[i] = le[bytes - 1 - i];
            }
            return signed ? new BigInteger(be) : new BigInteger(1, be);
        }

        public byte[] readBytes() {
            return readFixed(readInt(4, false).intValueExact());
        }

        public String readString() {
            return new String(readBytes(), StandardCharsets.UTF_8);
        }
    }
}
