/*
 * Holds a block header and converts it to and from RLP and JSON for the IMychainObject contract.
 * toRlp and fromRlp share a fixed ten-slot order, and toJson and fromJson share a set of
 * snake_case keys, so each pair must change together. The five hash fields start as empty Hash
 * objects, so encoding an unset hash does not hit a null; version, number, gasUsed and logBloom
 * start unset. Both from methods overwrite this instance and return it, so calls can chain like
 * the setters.
 */
package com.alipay.chainstack.jbcc.mychainx.model.block;

import com.alibaba.fastjson.JSONObject;
import com.alipay.chainstack.jbcc.mychainx.model.IMychainObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

import org.bouncycastle.util.encoders.Hex;

/**
 * @Description: BlockHeaderModel
 *
 */
public class BlockHeaderModel implements IMychainObject<BlockHeaderModel> {

    /**
     * Non-null default, because toRlp and toJson call getValue on every hash without a check.
     */
    private Hash            hash         = new Hash();

    private Hash            parentHash   = new Hash();

    private Hash            transactionRoot  = new Hash();

    private Hash            receiptRoot  = new Hash();

    private Hash            stateRoot    = new Hash();

    /**
     * Boxed, but toRlp unboxes it for encodeLong, so it must be set before encoding.
     */
    private Long         version;

    private BigInteger number;

    private BigInteger gasUsed;

    /**
     * Stored as a primitive, so an unset header encodes and prints 0.
     */
    private long timestamp;

    /**
     * The getter and setter hand over the array itself, so later changes made by a caller show up
     * in this header.
     */
    private byte[] logBloom;

    public Hash getHash() {
        return hash;
    }

    public BlockHeaderModel setHash(Hash hash) {
        this.hash = hash;
        return this;
    }

    public Hash getParentHash() {
        return parentHash;
    }

    public BlockHeaderModel setParentHash(Hash parentHash) {
        this.parentHash = parentHash;
        return this;
    }

    public Hash getTransactionRoot() {
        return transactionRoot;
    }

    public BlockHeaderModel setTransactionRoot(Hash transactionRoot) {
        this.transactionRoot = transactionRoot;
        return this;
    }

    public Hash getReceiptRoot() {
        return receiptRoot;
    }

    public BlockHeaderModel setReceiptRoot(Hash receiptRoot) {
        this.receiptRoot = receiptRoot;
        return this;
    }

    public Hash getStateRoot() {
        return stateRoot;
    }

    public BlockHeaderModel setStateRoot(Hash stateRoot) {
        this.stateRoot = stateRoot;
        return this;
    }

    public Long getVersion() {
        return version;
    }

    public BlockHeaderModel setVersion(Long version) {
        this.version = version;
        return this;
    }

    public BigInteger getNumber() {
        return number;
    }

    public BlockHeaderModel setNumber(BigInteger number) {
        this.number = number;
        return this;
    }

    public BigInteger getGasUsed() {
        return gasUsed;
    }

    public BlockHeaderModel setGasUsed(BigInteger gasUsed) {
        this.gasUsed = gasUsed;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public BlockHeaderModel setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public byte[] getLogBloom() {
        return logBloom;
    }

    public BlockHeaderModel setLogBloom(byte[] logBloom) {
        this.logBloom = logBloom;
        return this;
    }

    @Override
    public byte[] toRlp() {
        // Slot order here defines the encoded layout: hash 0, version 1, number 2, parentHash 3,
        // transactionRoot 4, receiptRoot 5, stateRoot 6, gasUsed 7, timestamp 8, logBloom 9.
        // fromRlp reads the same indexes.
        byte[] hash = Rlp.encodeElement(this.hash.getValue());
        byte[] version = Rlp.encodeLong(this.version);
        byte[] number = Rlp.encodeBigInteger(this.number);
        byte[] parentHash = Rlp.encodeElement(this.parentHash.getValue());
        byte[] transactionRoot = Rlp.encodeElement(this.transactionRoot.getValue());
        byte[] receiptRoot = Rlp.encodeElement(this.receiptRoot.getValue());
        byte[] stateRoot = Rlp.encodeElement(this.stateRoot.getValue());
        byte[] gasUsed = Rlp.encodeBigInteger(this.gasUsed);
        byte[] timestamp = Rlp.encodeLong(this.timestamp);
        byte[] logBloom = Rlp.encodeElement(this.logBloom);
        return Rlp.encodeList(hash, version, number, parentHash, transactionRoot, receiptRoot, stateRoot, gasUsed, timestamp, logBloom);
    }

    @Override
    public BlockHeaderModel fromRlp(RlpList list) {
        // Expects a list of at least ten items in toRlp's order. Each item is read as its raw
        // bytes; hashes are wrapped as Hash and integers are converted through ByteUtils.
        this.hash = new Hash(list.get(0).getRlpData());
        this.version = ByteUtils.byteArrayToLong(list.get(1).getRlpData());
        this.number = ByteUtils.byteArrayToBigInteger(list.get(2).getRlpData());
        this.parentHash = new Hash(list.get(3).getRlpData());
        this.transactionRoot = new Hash(list.get(4).getRlpData());
        this.receiptRoot = new Hash(list.get(5).getRlpData());
        this.stateRoot = new Hash(list.get(6).getRlpData());
        this.gasUsed = ByteUtils.byteArrayToBigInteger(list.get(7).getRlpData());
        this.timestamp = ByteUtils.byteArrayToLong(list.get(8).getRlpData());
        this.logBloom = list.get(9).getRlpData();
        return this;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // Hashes and the bloom are written as hex text, while number and gasUsed stay BigInteger
        // values. Keys differ from the Java field names; for example, parentHash is written as
        // parent_hash.
        jsonObject.put("hash", ByteUtils.toHexString(this.hash.getValue()));
        jsonObject.put("version", this.version);
        jsonObject.put("number", this.number);
        jsonObject.put("parent_hash", ByteUtils.toHexString(this.parentHash.getValue()));
        jsonObject.put("transaction_root", ByteUtils.toHexString(this.transactionRoot.getValue()));
        jsonObject.put("receipt_root", ByteUtils.toHexString(this.receiptRoot.getValue()));
        jsonObject.put("state_root", ByteUtils.toHexString(this.stateRoot.getValue()));
        jsonObject.put("gas_used", this.gasUsed);
        jsonObject.put("timestamp", this.timestamp);
        jsonObject.put("log_bloom", ByteUtils.toHexString(this.logBloom));
        return jsonObject;
    }

    @Override
    public BlockHeaderModel fromJson(JSONObject jsonObject) {
        // Reads back the keys written by toJson and builds each hash from its hex string.
        // timestamp is unboxed into a long, so that key must be present.
        this.hash = new Hash(jsonObject.getString("hash"));
        this.version = jsonObject.getLong("version");
        this.number = jsonObject.getBigInteger("number");
        this.parentHash = new Hash(jsonObject.getString("parent_hash"));
        this.transactionRoot = new Hash(jsonObject.getString("transaction_root"));
        this.receiptRoot = new Hash(jsonObject.getString("receipt_root"));
        this.stateRoot = new Hash(jsonObject.getString("state_root"));
        this.gasUsed = jsonObject.getBigInteger("gas_used");
        this.timestamp = jsonObject.getLong("timestamp");
        this.logBloom = ByteUtils.hexStringToBytes(jsonObject.getString("log_bloom"));
        return this;
    }

    @Override
    public String toString() {
        // Each hash is null-checked because the setters accept null, even though the fields start
        // non-null; the bloom is printed as hex.
        return "BlockHeaderModel{" +
            "hash=" + (hash == null ? null : hash.hexStrValue()) +
            ", parentHash=" + (parentHash == null ? null : parentHash.hexStrValue()) +
            ", transactionRoot=" + (transactionRoot == null ? null : transactionRoot.hexStrValue()) +
            ", receiptRoot=" + (receiptRoot == null ? null : receiptRoot.hexStrValue()) +
            ", stateRoot=" + (stateRoot == null ? null : stateRoot.hexStrValue()) +
            ", version=" + version +
            ", number=" + number +
            ", gasUsed=" + gasUsed +
            ", timestamp=" + timestamp +
            ", logBloom=" + (logBloom == null ? null : Hex.toHexString(logBloom)) +
            '}';
    }
}
