/*
 * Generates a new ECC-K1 key by having the SDK's Pkcs8KeyOperator create a KEY_ECCK1_PKCS8 key and
 * wrapping the result in ECCK1Key; each call builds a fresh operator and returns a new key.
 */
package com.alipay.chainstack.jbcc.mychainx.util.keygen;

import com.alipay.chainstack.jbcc.mychainx.domain.key.ECCK1Key;
import com.alipay.chainstack.jbcc.mychainx.domain.key.Key;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;

/**
 * an ecc-k1 key generator 
 *
 */
public class EccK1KeyV0Generator implements KeyGenerator {

    /**
     * generate an ecc-k1 key
     * @return
     */
    @Override
    public Key generate() {
        Pkcs8KeyOperator keyOperator = new Pkcs8KeyOperator();
        return new ECCK1Key(keyOperator.generate(KeyTypeEnum.KEY_ECCK1_PKCS8));
    }
}
