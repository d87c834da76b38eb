package com.alipay.mychain.sdk.domain.account;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alipay.mychain.sdk.crypto.PublicKey;

/**
 * Replacement of the Mychain SDK's AuthMap, written for Chainstack from its callers: the public keys of an account
 * and their weights.
 */
public class AuthMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<PublicKey, Integer> authMap = new LinkedHashMap<>();

    public Map<PublicKey, Integer> getAuthMap() {
        return authMap;
    }

    public void setAuthMap(Map<PublicKey, Integer> authMap) {
        this.authMap = authMap;
    }
}
