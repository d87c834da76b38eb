package com.alipay.mychain.sdk.rlp;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

/**
 * Replacement of the Mychain SDK's Rlp, written for Chainstack from its callers.
 * Ethereum-style Recursive Length Prefix encoding: integers are minimal unsigned big-endian (0 is the empty string),
 * null encodes as the empty string 0x80.
 */
public class Rlp {

    private static final int OFFSET_SHORT_ITEM = 0x80;
    private static final int OFFSET_LONG_ITEM  = 0xb7;
    private static final int OFFSET_SHORT_LIST = 0xc0;
    private static final int OFFSET_LONG_LIST  = 0xf7;

    public static byte[] encodeElement(byte[] data) {
        if (data == null || data.length == 0) {
            return new byte[] {(byte) OFFSET_SHORT_ITEM};
        }
        if (data.length == 1 && (data[0] & 0xff) < OFFSET_SHORT_ITEM) {
            return new byte[] {data[0]};
        }
        return concat(header(data.length, OFFSET_SHORT_ITEM, OFFSET_LONG_ITEM), data);
    }

    public static byte[] encodeBigInteger(BigInteger value) {
        if (value == null || value.signum() == 0) {
            return encodeElement(null);
        }
        if (value.signum() < 0) {
            throw new IllegalArgumentException("rlp can not encode a negative integer: " + value);
        }
        byte[] bytes = value.toByteArray();
        if (bytes[0] == 0) {
            bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        return encodeElement(bytes);
    }

    public static byte[] encodeLong(long value) {
        return encodeBigInteger(new BigInteger(Long.toUnsignedString(value)));
    }

    public static byte[] encodeInt(int value) {
        return encodeBigInteger(BigInteger.valueOf(value & 0xffffffffL));
    }

    public static byte[] encodeList(byte[]... encodedItems) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (encodedItems != null) {
            for (byte[] item : encodedItems) {
                out.write(item, 0, item.length);
            }
        }
        byte[] payload = out.toByteArray();
        return concat(header(payload.length, OFFSET_SHORT_LIST, OFFSET_LONG_LIST), payload);
    }

    public static byte[] encodeList(List<byte[]> encodedItems) {
        return encodeList(encodedItems == null ? null : encodedItems.toArray(new byte[0][]));
    }

    /**
     * Decodes every top-level item of the data.
     *
     * @return a list holding the top-level items; a single encoded list is at index 0
     */
    public static RlpList decode2(byte[] data) {
        RlpList result = new RlpList();
        result.setRlpData(data);
        decodeInto(data, 0, data.length, result);
        return result;
    }

    private static void decodeInto(byte[] data, int pos, int end, RlpList into) {
        while (pos < end) {
            int prefix = data[pos] & 0xff;
            int start;
            int length;
            boolean isList = prefix >= OFFSET_SHORT_LIST;
            if (prefix < OFFSET_SHORT_ITEM) {
                into.add(new RlpItem(new byte[] {data[pos]}));
                pos++;
                continue;
            } else if (prefix <= OFFSET_LONG_ITEM) {
                start = pos + 1;
                length = prefix - OFFSET_SHORT_ITEM;
            } else if (prefix < OFFSET_SHORT_LIST) {
                int lenOfLen = prefix - OFFSET_LONG_ITEM;
                length = readLength(data, pos + 1, lenOfLen);
                start = pos + 1 + lenOfLen;
            } else if (prefix <= OFFSET_LONG_LIST) {
                start = pos + 1;
                length = prefix - OFFSET_SHORT_LIST;
            } else {
                int lenOfLen = prefix - OFFSET_LONG_LIST;
                length = readLength(data, pos + 1, lenOfLen);
                start = pos + 1 + lenOfLen;
            }
            if (length < 0 || start + length > end) {
                throw new IllegalArgumentException("rlp data is truncated at offset " + pos);
            }
            if (isList) {
                RlpList list = new RlpList();
                list.setRlpData(Arrays.copyOfRange(data, pos, start + length));
                decodeInto(data, start, start + length, list);
                into.add(list);
            } else {
                into.add(new RlpItem(Arrays.copyOfRange(data, start, start + length)));
            }
            pos = start + length;
        }
    }

    private static int readLength(byte[] data, int pos, int lenOfLen) {
        if (pos + lenOfLen > data.length || lenOfLen > 4) {
            throw new IllegalArgumentException("rlp length prefix is invalid at offset " + pos);
        }
        int length = 0;
        for (int i = 0; i < lenOfLen; i++) {
            length = (length << 8) | (data[pos + i] & 0xff);
        }
        return length;
    }

    private static byte[] header(int length, int shortOffset, int longOffset) {
        if (length < 56) {
            return new byte[] {(byte) (shortOffset + length)};
        }
        byte[] len = BigInteger.valueOf(length).toByteArray();
        if (len[0] == 0) {
            len = Arrays.copyOfRange(len, 1, len.length);
        }
        return concat(new byte[] {(byte) (longOffset + len.length)}, len);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
