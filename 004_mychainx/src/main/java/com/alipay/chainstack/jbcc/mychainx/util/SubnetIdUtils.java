/*
 * Converts between a 4-byte subnet id written as 8 hex characters and the 20-byte chain id that
 * holds it in its last 4 bytes. Both forward methods go through toChainId, which validates the
 * text and places the decoded bytes after 16 zero bytes. The reverse method reads only the last 4
 * bytes back as lowercase hex and treats an all-zero chain id as no subnet.
 */
package com.alipay.chainstack.jbcc.mychainx.util;

import com.alipay.chainstack.commons.utils.StringUtils;
import com.alipay.chainstack.jbcc.mychainx.exception.RichClientException;
import com.alipay.chainstack.jbcc.mychainx.exception.error.ErrorCode;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;

import org.bouncycastle.util.encoders.Hex;

/**
 * 子网id与链id的转换: 子网id是4字节(8位hex), 链id是20字节, 前16字节为0, 后4字节为子网id
 */
public final class SubnetIdUtils {

    private static final int SUBNET_ID_LENGTH = 4;

    private static final int CHAIN_ID_LENGTH = 20;

    private SubnetIdUtils() {
    }

    /**
     * @param subnetId 8位hex的子网id
     * @return 20字节的链id
     */
    public static BaseFixedSizeByteArray.Fixed20ByteArray getChainIdBytesBySubnetId(String subnetId) {
        // Throws RichClientException for a null, empty or malformed id, unlike
        // getChainIdBySubnetId, which returns null for empty input.
        return BaseFixedSizeByteArray.Fixed20ByteArray.valueOf(toChainId(subnetId));
    }

    /**
     * @param subnetId 8位hex的子网id
     * @return 40位hex的链id, 子网id为空时返回null
     */
    public static String getChainIdBySubnetId(String subnetId) {
        // Null or empty input gives null, but a non-empty invalid id still throws from toChainId.
        return StringUtils.isEmpty(subnetId) ? null : Hex.toHexString(toChainId(subnetId));
    }

    /**
     * @param chainId 20字节的链id
     * @return 8位hex的子网id, 链id为空或全0时返回null
     */
    public static String getSubnetIdByChainId(BaseFixedSizeByteArray.Fixed20ByteArray chainId) {
        if (chainId == null || chainId.getData() == null) {
            return null;
        }
        byte[] data = chainId.getData();
        // Scans all 20 bytes without stopping early; only an id with every byte zero counts as
        // empty, and nonzero bytes among the first 16 are ignored by the conversion below.
        boolean empty = true;
        for (byte b : data) {
            empty &= b == 0;
        }
        if (empty) {
            return null;
        }
        // Example: a chain id of 16 zero bytes followed by 0a 1b 2c 3d gives 0a1b2c3d. An input of
        // 0A1B2C3D round-trips as lowercase.
        return Hex.toHexString(data, data.length - SUBNET_ID_LENGTH, SUBNET_ID_LENGTH);
    }

    private static byte[] toChainId(String subnetId) {
        // Exactly 8 characters are required, so 0a1b2c3 or an id with a 0x prefix fails here
        // before decoding.
        if (StringUtils.isEmpty(subnetId) || subnetId.length() != SUBNET_ID_LENGTH * 2) {
            throw new RichClientException(ErrorCode.INVALID_SUBNET_ID, "invalid subnet id " + subnetId);
        }
        byte[] subnet;
        try {
            // Non-hex characters make Hex.decode throw, which is reported under the same error
            // code.
            subnet = Hex.decode(subnetId);
        } catch (Exception e) {
            throw new RichClientException(ErrorCode.INVALID_SUBNET_ID, "invalid subnet id " + subnetId, e);
        }
        // The new array is zero-filled, so copying the 4 subnet bytes to offset 20 - 4 = 16 leaves
        // the first 16 bytes zero.
        byte[] chainId = new byte[CHAIN_ID_LENGTH];
        System.arraycopy(subnet, 0, chainId, CHAIN_ID_LENGTH - SUBNET_ID_LENGTH, SUBNET_ID_LENGTH);
        return chainId;
    }
}
