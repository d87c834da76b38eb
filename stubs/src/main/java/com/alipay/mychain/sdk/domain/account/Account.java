package com.alipay.mychain.sdk.domain.account;

import java.io.Serializable;
import java.math.BigInteger;

import com.alipay.mychain.sdk.crypto.PublicKey;

/**
 * Replacement of the Mychain SDK's Account, written for Chainstack from its callers: the state of an account on
 * chain.
 */
public class Account implements Serializable {

    private static final long serialVersionUID = 1L;

    private Identity      identity;
    private BigInteger    balance          = BigInteger.ZERO;
    private PublicKey     recoverKey       = new PublicKey();
    private long          recoverTimestamp;
    private AccountStatus status           = AccountStatus.NORMAL;
    private byte[]        encryptionKey    = new byte[0];
    private AuthMap       authMap          = new AuthMap();

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public BigInteger getBalance() {
        return balance;
    }

    public void setBalance(BigInteger balance) {
        this.balance = balance;
    }

    public PublicKey getRecoverKey() {
        return recoverKey;
    }

    public void setRecoverKey(PublicKey recoverKey) {
        this.recoverKey = recoverKey;
    }

    public long getRecoverTimestamp() {
        return recoverTimestamp;
    }

    public void setRecoverTimestamp(long recoverTimestamp) {
        this.recoverTimestamp = recoverTimestamp;
    }

    public AccountStatus getStatus() {
        return status;
    }

    public void setStatus(AccountStatus status) {
        this.status = status;
    }

    public byte[] getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(byte[] encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public AuthMap getAuthMap() {
        return authMap;
    }

    public void setAuthMap(AuthMap authMap) {
        this.authMap = authMap;
    }
}
