package com.alipay.mychain.sdk.domain.block;

import java.io.Serializable;
import java.math.BigInteger;

import com.alipay.mychain.sdk.crypto.hash.Hash;

/**
 * Replacement of the Mychain SDK's BlockHeader, written for Chainstack from its callers.
 */
public class BlockHeader implements Serializable {

    private static final long serialVersionUID = 1L;

    private Hash       hash            = new Hash();
    private Hash       parentHash      = new Hash();
    private Hash       transactionRoot = new Hash();
    private Hash       receiptRoot     = new Hash();
    private Hash       stateRoot       = new Hash();
    private long       version;
    private BigInteger number          = BigInteger.ZERO;
    private BigInteger gasUsed         = BigInteger.ZERO;
    private long       timestamp;
    private byte[]     logBloom        = new byte[0];

    public Hash getHash() {
        return hash;
    }

    public void setHash(Hash hash) {
        this.hash = hash;
    }

    public Hash getParentHash() {
        return parentHash;
    }

    public void setParentHash(Hash parentHash) {
        this.parentHash = parentHash;
    }

    public Hash getTransactionRoot() {
        return transactionRoot;
    }

    public void setTransactionRoot(Hash transactionRoot) {
        this.transactionRoot = transactionRoot;
    }

    public Hash getReceiptRoot() {
        return receiptRoot;
    }

    public void setReceiptRoot(Hash receiptRoot) {
        this.receiptRoot = receiptRoot;
    }

    public Hash getStateRoot() {
        return stateRoot;
    }

    public void setStateRoot(Hash stateRoot) {
        this.stateRoot = stateRoot;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public BigInteger getNumber() {
        return number;
    }

    public void setNumber(BigInteger number) {
        this.number = number;
    }

    public BigInteger getGasUsed() {
        return gasUsed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] getLogBloom() {
        return logBloom;
    }

    public void setLogBloom(byte[] logBloom) {
        this.logBloom = logBloom;
    }
}
