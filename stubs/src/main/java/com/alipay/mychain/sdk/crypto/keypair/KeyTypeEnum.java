package com.alipay.mychain.sdk.crypto.keypair;

/**
 * Replacement of the Mychain SDK's KeyTypeEnum, written for Chainstack from its callers: the key algorithms that
 * PKCS#8 files hold, with the curve name used by BouncyCastle.
 */
public enum KeyTypeEnum {
    KEY_ECCK1_PKCS8("secp256k1"),
    KEY_ECCR1_PKCS8("secp256r1"),
    KEY_SM2_PKCS8("sm2p256v1"),
    KEY_RSA2048_PKCS8(null);

    private final String curveName;

    KeyTypeEnum(String curveName) {
        this.curveName = curveName;
    }

    /**
     * @return the curve name, null for RSA
     */
    public String getCurveName() {
        return curveName;
    }
}
