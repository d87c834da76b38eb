package com.alipay.chainstack.jbcc.mychainx.util.keygen;

import com.alipay.chainstack.jbcc.mychainx.domain.key.Key;

/**
 * key generator
 *
 */
public interface KeyGenerator {

    /**
     * generate a key
     * @return
     */
    Key generate();
}
