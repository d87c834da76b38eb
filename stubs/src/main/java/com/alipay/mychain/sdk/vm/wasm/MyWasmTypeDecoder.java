package com.alipay.mychain.sdk.vm.wasm;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.vm.abi.datatype.DynamicBytes;
import com.alipay.mychain.sdk.vm.abi.datatype.Type;

/**
 * Replacement of the Mychain SDK's MyWasmTypeDecoder, written for Chainstack from its callers: decodes one value
 * encoded with {@link WasmCodec} from hex data. Offsets count hex characters.
 */
public class MyWasmTypeDecoder {

    /**
     * Decodes an array (uint32 count) of length-prefixed items.
     *
     * @param itemClass the item type; {@link DynamicBytes}
     */
    public static <T extends Type> Type<List<T>> decodeDynamicArrayForDynamicItemLength(String hex, int offset,
                                                                                        Class<T> itemClass) {
        if (itemClass != DynamicBytes.class) {
            throw new IllegalArgumentException("unsupported array item type " + itemClass.getName());
        }
        WasmCodec.Reader reader = reader(hex, offset);
        long count = reader.readInt(4, false).longValue();
        List<T> items = new ArrayList<>();
        for (long i = 0; i < count; i++) {
            items.add(itemClass.cast(new DynamicBytes(reader.readBytes())));
        }
        return new Decoded<>(items, offset, reader);
    }

    public static Type<String> decodeUtf8String(String hex, int offset) {
        WasmCodec.Reader reader = reader(hex, offset);
        return new Decoded<>(reader.readString(), offset, reader);
    }

    public static Type<Boolean> decodeBool(String hex, int offset) {
        WasmCodec.Reader reader = reader(hex, offset);
        return new Decoded<>(reader.readInt(1, false).signum() != 0, offset, reader);
    }

    public static Type<BigInteger> decodeUint64(String hex, int offset) {
        return decodeInt(hex, offset, 8, false);
    }

    public static Type<BigInteger> decodeInt64(String hex, int offset) {
        return decodeInt(hex, offset, 8, true);
    }

    public static Type<BigInteger> decodeUint32(String hex, int offset) {
        return decodeInt(hex, offset, 4, false);
    }

    public static Type<BigInteger> decodeInt32(String hex, int offset) {
        return decodeInt(hex, offset, 4, true);
    }

    public static Type<BigInteger> decodeUint16(String hex, int offset) {
        return decodeInt(hex, offset, 2, false);
    }

    public static Type<BigInteger> decodeInt16(String hex, int offset) {
        return decodeInt(hex, offset, 2, true);
    }

    public static Type<BigInteger> decodeUint8(String hex, int offset) {
        return decodeInt(hex, offset, 1, false);
    }

    public static Type<BigInteger> decodeInt8(String hex, int offset) {
        return decodeInt(hex, offset, 1, true);
    }

    private static Type<BigInteger> decodeInt(String hex, int offset, int bytes, boolean signed) {
        WasmCodec.Reader reader = reader(hex, offset);
        return new Decoded<>(reader.readInt(bytes, signed), offset, reader);
    }

    private static WasmCodec.Reader reader(String hex, int offset) {
        if (offset % 2 != 0) {
            throw new IllegalArgumentException("offset must be a whole byte: " + offset);
        }
        return new WasmCodec.Reader(ByteUtils.hexStringToBytes(hex), offset / 2);
    }

    /**
     * A decoded value that keeps the bytes it was read from as its encoding.
     */
    private static class Decoded<T> extends Type<T> {

        private final byte[] encoded;

        Decoded(T value, int offset, WasmCodec.Reader reader) {
            super(value);
            this.encoded = reader.readSince(offset / 2);
        }

        @Override
        public byte[] encode() {
            return encoded.clone();
        }
    }
}
