package com.alipay.mychain.sdk.domain.transaction;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Replacement of the Mychain SDK's Transaction, written for Chainstack from its callers.
 * <p>RLP: list [ hash, txType, timestamp, nonce, period, from, to, value, gas, data, extensions, signatures, groupId ]
 * where extensions is a list of [ key, value ] lists and signatures a list of byte strings; a null identity is the
 * empty string and a null group id is 20 zero bytes. The hash ({@link #calcHash()}) is SHA-256 of the same list
 * without hash and signatures.</p>
 */
public class Transaction implements Serializable {

    private static final long serialVersionUID = 1L;

    private Hash                      hash          = new Hash();
    private TransactionType           txType;
    private long                      timestamp;
    private Fixed64BitUnsignedInteger nonce         = Fixed64BitUnsignedInteger.ZERO;
    private long                      period;
    private Identity                  from;
    private Identity                  to;
    private Fixed64BitUnsignedInteger value         = Fixed64BitUnsignedInteger.ZERO;
    private Fixed64BitUnsignedInteger gas           = Fixed64BitUnsignedInteger.ZERO;
    private byte[]                    data          = new byte[0];
    private List<Extension>           extensions    = new ArrayList<>();
    private List<byte[]>              signatureList = new ArrayList<>();
    private Fixed20ByteArray          groupId       = Fixed20ByteArray.defaultValue();

    /**
     * Sets the hash to SHA-256 of the RLP of every field except hash and signatures.
     *
     * @return the hash
     */
    public Hash calcHash() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(Rlp.encodeList(fields(false)));
            this.hash = new Hash(digest);
            return hash;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the RLP of the whole transaction, hash and signatures included
     */
    public byte[] toRlp() {
        return Rlp.encodeList(fields(true));
    }

    /**
     * Reads a transaction written by {@link #toRlp()}.
     *
     * @param list the decoded list, e.g. {@code (RlpList) Rlp.decode2(bytes).get(0)}
     */
    public static Transaction fromRlp(RlpList list) {
        Transaction tx = new Transaction();
        tx.hash = new Hash(list.get(0).getRlpData());
        tx.txType = TransactionType.forNumber(ByteUtils.byteArrayToInt(list.get(1).getRlpData()));
        tx.timestamp = ByteUtils.byteArrayToLong(list.get(2).getRlpData());
        tx.nonce = Fixed64BitUnsignedInteger.valueOf(ByteUtils.byteArrayToBigInteger(list.get(3).getRlpData()));
        tx.period = ByteUtils.byteArrayToLong(list.get(4).getRlpData());
        tx.from = identity(list.get(5));
        tx.to = identity(list.get(6));
        tx.value = Fixed64BitUnsignedInteger.valueOf(ByteUtils.byteArrayToBigInteger(list.get(7).getRlpData()));
        tx.gas = Fixed64BitUnsignedInteger.valueOf(ByteUtils.byteArrayToBigInteger(list.get(8).getRlpData()));
        tx.data = list.get(9).getRlpData();
        for (RlpElement ext : (RlpList) list.get(10)) {
            RlpList pair = (RlpList) ext;
            tx.extensions.add(new Extension(ByteUtils.byteArrayToInt(pair.get(0).getRlpData()), pair.get(1).getRlpData()));
        }
        for (RlpElement sig : (RlpList) list.get(11)) {
            tx.signatureList.add(sig.getRlpData());
        }
        tx.groupId = Fixed20ByteArray.valueOf(list.get(12).getRlpData());
        return tx;
    }

    private List<byte[]> fields(boolean withHashAndSignatures) {
        List<byte[]> fields = new ArrayList<>();
        if (withHashAndSignatures) {
            fields.add(Rlp.encodeElement(hash == null ? null : hash.getValue()));
        }
        fields.add(Rlp.encodeInt(txType == null ? 0 : txType.getValue()));
        fields.add(Rlp.encodeLong(timestamp));
        fields.add(Rlp.encodeBigInteger(nonce == null ? null : nonce.getValue()));
        fields.add(Rlp.encodeLong(period));
        fields.add(Rlp.encodeElement(from == null ? null : from.getValue()));
        fields.add(Rlp.encodeElement(to == null ? null : to.getValue()));
        fields.add(Rlp.encodeBigInteger(value == null ? null : value.getValue()));
        fields.add(Rlp.encodeBigInteger(gas == null ? null : gas.getValue()));
        fields.add(Rlp.encodeElement(data));
        List<byte[]> exts = new ArrayList<>();
        if (extensions != null) {
            for (Extension ext : extensions) {
                exts.add(Rlp.encodeList(Rlp.encodeInt(ext.getKey()), Rlp.encodeElement(ext.getValue())));
            }
        }
        fields.add(Rlp.encodeList(exts));
        if (withHashAndSignatures) {
            List<byte[]> sigs = new ArrayList<>();
            if (signatureList != null) {
                for (byte[] sig : signatureList) {
                    sigs.add(Rlp.encodeElement(sig));
                }
            }
            fields.add(Rlp.encodeList(sigs));
        }
        fields.add(Rlp.encodeElement((groupId == null ? Fixed20ByteArray.defaultValue() : groupId).getData()));
        return fields;
    }

    private static Identity identity(RlpElement element) {
        return element.getRlpData().length == 0 ? null : new Identity(element.getRlpData());
    }

    public Hash getHash() {
        return hash;
    }

    public void setHash(Hash hash) {
        this.hash = hash;
    }

    public TransactionType getTxType() {
        return txType;
    }

    public void setTxType(TransactionType txType) {
        this.txType = txType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Fixed64BitUnsignedInteger getNonce() {
        return nonce;
    }

    public void setNonce(Fixed64BitUnsignedInteger nonce) {
        this.nonce = nonce;
    }

    public long getPeriod() {
        return period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public Identity getFrom() {
        return from;
    }

    public void setFrom(Identity from) {
        this.from = from;
    }

    public Identity getTo() {
        return to;
    }

    public void setTo(Identity to) {
        this.to = to;
    }

    public Fixed64BitUnsignedInteger getValue() {
        return value;
    }

    public void setValue(Fixed64BitUnsignedInteger value) {
        this.value = value;
    }

    public Fixed64BitUnsignedInteger getGas() {
        return gas;
    }

    public void setGas(Fixed64BitUnsignedInteger gas) {
        this.gas = gas;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public List<Extension> getExtensions() {
        return extensions;
    }

    public void setExtensions(List<Extension> extensions) {
        this.extensions = extensions;
    }

    public List<byte[]> getSignatureList() {
        return signatureList;
    }

    public void setSignatureList(List<byte[]> signatureList) {
        this.signatureList = signatureList;
    }

    public Fixed20ByteArray getGroupId() {
        return groupId;
    }

    public void setGroupId(Fixed20ByteArray groupId) {
        this.groupId = groupId;
    }
}
