package com.alipay.mychain.sdk.type;

import java.io.Serializable;
import java.util.Arrays;

import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Replacement of the Mychain SDK's BaseFixedSizeByteArray, written for Chainstack from its callers: byte arrays of a
 * fixed length, compared by content.
 */
public abstract class BaseFixedSizeByteArray implements Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[] data;

    protected BaseFixedSizeByteArray(byte[] data, int size) {
        if (data == null || data.length != size) {
            throw new IllegalArgumentException(String.format("expected %d bytes, got %s", size,
                data == null ? "null" : String.valueOf(data.length)));
        }
        this.data = data.clone();
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Arrays.equals(data, ((BaseFixedSizeByteArray) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return ByteUtils.toHexString(data);
    }

    /**
     * A 20-byte array: the chain (group) id of a transaction.
     */
    public static class Fixed20ByteArray extends BaseFixedSizeByteArray {

        private static final long serialVersionUID = 1L;

        private Fixed20ByteArray(byte[] data) {
            super(data, 20);
        }

        public static Fixed20ByteArray valueOf(byte[] data) {
            return new Fixed20ByteArray(data);
        }

        /**
         * @param hex 40 hex characters, with or without 0x
         */
        public static Fixed20ByteArray valueOf(String hex) {
            return new Fixed20ByteArray(ByteUtils.hexStringToBytes(hex));
        }

        /**
         * @return 20 zero bytes
         */
        public static Fixed20ByteArray defaultValue() {
            return new Fixed20ByteArray(new byte[20]);
        }
    }

    /**
     * A 4-byte array: the subnet id of a chain.
     */
    public static class Fixed4ByteArray extends BaseFixedSizeByteArray {

        private static final long serialVersionUID = 1L;

        private Fixed4ByteArray(byte[] data) {
            super(data, 4);
        }

        /**
         * @param hex 8 hex characters, with or without 0x
         */
        public static Fixed4ByteArray valueOf(String hex) {
            return new Fixed4ByteArray(ByteUtils.hexStringToBytes(hex));
        }
    }
}
