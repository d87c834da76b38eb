/*
 * Holds one transaction and converts it between the chain's RLP form, a JSON form and a signed
 * state. Content fields are encoded once by contentFields, which feeds both calcHash and toRlp, so
 * the hash covers exactly the encoded fields other than hash and signatures; toRlp then splices in
 * the signature list and the hash. complete must run after all content fields are set, because it
 * fixes the hash and the signatures over it, and a later setter call leaves both stale. fromRlp
 * and fromJson overwrite the fields they carry and return the receiver, and blockNumber and
 * txIndex travel in neither form.
 */
package com.alipay.chainstack.jbcc.mychainx.model.transaction;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Signer;
import com.alipay.chainstack.jbcc.mychainx.model.IMychainObject;
import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 交易数据结构, 链 SDK 交易的客户端副本.
 * <p>
 * RLP: [hash, txType, timestamp, nonce, period, from, to, value, gas, data, [[key, value]...], [signature...], groupId],
 * a null identity is the empty string and a null group id 20 zero bytes, as the SDK transaction;
 * hash = SHA-256 of the RLP list of the same fields without hash and signatures (the SDK's calcHash).
 */
public class TransactionModel implements IMychainObject<TransactionModel> {

    /**
     * 交易hash
     */
    private Hash hash = new Hash();

    /**
     * 交易类型
     */
    private TransactionType txType;

    /**
     * 交易时间戳
     */
    private long timestamp;

    /**
     * 交易nonce
     */
    private Fixed64BitUnsignedInteger nonce = Fixed64BitUnsignedInteger.valueOf(BigInteger.ZERO);

    /**
     * 交易有效期
     */
    private long period;

    /**
     * 交易发起方
     */
    private Identity from;

    /**
     * 交易接收方
     */
    private Identity to;

    /**
     * 转账数量
     */
    private Fixed64BitUnsignedInteger value = Fixed64BitUnsignedInteger.valueOf(BigInteger.ZERO);

    /**
     * gas数量
     */
    private Fixed64BitUnsignedInteger gas = Fixed64BitUnsignedInteger.valueOf(BigInteger.ZERO);

    /**
     * 交易数据
     */
    private byte[] data;

    /**
     * 扩展信息列表
     */
    private List<Extension> extensions = new ArrayList<>();

    /**
     * 签名列表
     */
    private List<byte[]> signatureList = new ArrayList<>();

    /**
     * 子网链id
     */
    private BaseFixedSizeByteArray.Fixed20ByteArray groupId;

    /**
     * 交易所在块高度(不参与hash)
     */
    private BigInteger blockNumber;

    /**
     * 交易在块中的索引(不参与hash)
     */
    private int txIndex;

    /**
     * 计算交易hash, 再用签名器的每个密钥对hash签名
     *
     * @param signer 签名器, 为空时交易不签名
     */
    public void complete(Signer signer) {
        // Hashing comes first because the signer signs the hash value; since contentFields leaves
        // out hash and signatures, signing afterwards does not change the hash.
        this.hash = calcHash();
        // A null signer clears any earlier signatures to an empty list; otherwise whatever list
        // the signer returns replaces signatureList.
        this.signatureList = signer == null ? new ArrayList<>() : signer.sign(this.hash.getValue());
    }

    /**
     * @return 除hash与签名外所有字段的RLP的SHA-256
     */
    public Hash calcHash() {
        try {
            // Encodes the content fields as one RLP list and digests it, so two models with equal
            // content fields get equal hashes whatever their stored hash or signatures.
            return new Hash(MessageDigest.getInstance("SHA-256").digest(Rlp.encodeList(contentFields())));
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this only turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the eleven content fields in wire order: type, timestamp, nonce, period, from, to,
     * value, gas, data, extensions, group id. toRlp depends on this count and order when it
     * inserts signatures at index 10.
     */
    private List<byte[]> contentFields() {
        List<byte[]> fields = new ArrayList<>();
        // A null type encodes as 0, the same number as TX_DEPOSIT_DATA, so the two hash
        // identically.
        fields.add(Rlp.encodeInt(txType == null ? 0 : txType.getValue()));
        fields.add(Rlp.encodeLong(timestamp));
        // Null nonce, value and gas each encode as zero, matching their field defaults.
        fields.add(Rlp.encodeBigInteger(nonce == null ? BigInteger.ZERO : nonce.getValue()));
        fields.add(Rlp.encodeLong(period));
        fields.add(Rlp.encodeElement(from == null ? null : from.getValue()));
        fields.add(Rlp.encodeElement(to == null ? null : to.getValue()));
        fields.add(Rlp.encodeBigInteger(value == null ? BigInteger.ZERO : value.getValue()));
        fields.add(Rlp.encodeBigInteger(gas == null ? BigInteger.ZERO : gas.getValue()));
        fields.add(Rlp.encodeElement(data));
        // Each extension becomes a nested two-item list [key, value]; a null extensions list
        // encodes as an empty list rather than failing.
        List<byte[]> exts = new ArrayList<>();
        if (extensions != null) {
            for (Extension ext : extensions) {
                exts.add(Rlp.encodeList(Rlp.encodeInt(ext.getKey()), Rlp.encodeElement(ext.getValue())));
            }
        }
        fields.add(Rlp.encodeList(exts));
        // The group id is always written; a null one takes the fixed-size default, so the field is
        // never missing from the hashed list.
        fields.add(Rlp.encodeElement((groupId == null ? BaseFixedSizeByteArray.Fixed20ByteArray.defaultValue() : groupId).getData()));
        return fields;
    }

    @Override
    public byte[] toRlp() {
        List<byte[]> fields = contentFields();
        List<byte[]> sigs = new ArrayList<>();
        if (signatureList != null) {
            for (byte[] sig : signatureList) {
                sigs.add(Rlp.encodeElement(sig));
            }
        }
        // Worked indices: contentFields yields indices 0 to 10 with the group id at 10, so
        // inserting signatures at 10 puts them after extensions. The hash insert at 0 then shifts
        // everything by one, giving extensions 10, signatures 11 and group id 12, as fromRlp reads
        // them. Doing the hash insert first would put signatures before extensions.
        fields.add(10, Rlp.encodeList(sigs));
        // A null hash is written as an empty element, so the list keeps thirteen items.
        fields.add(0, Rlp.encodeElement(hash == null ? new byte[0] : hash.getValue()));
        return Rlp.encodeList(fields);
    }

    @Override
    public TransactionModel fromRlp(RlpList list) {
        // Expects the thirteen-item list that toRlp writes and reads it by fixed index; a shorter
        // list or a different order fails or misreads fields. blockNumber and txIndex are left as
        // they were.
        this.hash = new Hash(list.get(0).getRlpData());
        // A type number with no matching constant yields null through forNumber rather than an
        // error.
        this.txType = TransactionType.forNumber(ByteUtils.byteArrayToInt(list.get(1).getRlpData()));
        this.timestamp = ByteUtils.byteArrayToLong(list.get(2).getRlpData());
        this.nonce = Fixed64BitUnsignedInteger.valueOf(ByteUtils.byteArrayToBigInteger(list.get(3).getRlpData()));
        this.period = ByteUtils.byteArrayToLong(list.get(4).getRlpData());
        this.from = toIdentity(list.get(5).getRlpData());
        this.to = toIdentity(list.get(6).getRlpData());
        this.value = Fixed64BitUnsignedInteger.valueOf(ByteUtils.byteArrayToBigInteger(list.get(7).getRlpData()));
        this.gas = Fixed64BitUnsignedInteger.valueOf(ByteUtils.byteArrayToBigInteger(list.get(8).getRlpData()));
        this.data = list.get(9).getRlpData();
        this.extensions = new ArrayList<>();
        // Elements 10 and 11 must be nested lists, and each extension must itself be a list of at
        // least two items, or the casts and gets fail.
        for (RlpElement element : (RlpList) list.get(10)) {
            RlpList ext = (RlpList) element;
            this.extensions.add(new Extension(ByteUtils.byteArrayToInt(ext.get(0).getRlpData()), ext.get(1).getRlpData()));
        }
        this.signatureList = new ArrayList<>();
        for (RlpElement element : (RlpList) list.get(11)) {
            this.signatureList.add(element.getRlpData());
        }
        byte[] group = list.get(12).getRlpData();
        // An empty group element becomes null; any other length is handed to
        // Fixed20ByteArray.valueOf.
        this.groupId = group == null || group.length == 0 ? null : BaseFixedSizeByteArray.Fixed20ByteArray.valueOf(group);
        return this;
    }

    private static Identity toIdentity(byte[] bytes) {
        // Null or empty identity bytes map to null, mirroring how a null identity is written.
        return bytes == null || bytes.length == 0 ? null : new Identity(bytes);
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // Nonce, value and gas stay BigInteger numbers in the JSON, while hashes, identities and
        // byte fields are written as hex strings; blockNumber and txIndex are not written.
        obj.put("hash", hash == null ? null : hash.hexStrValue());
        obj.put("tx_type", txType == null ? null : txType.getValue());
        obj.put("timestamp", timestamp);
        obj.put("nonce", nonce == null ? null : nonce.getValue());
        obj.put("period", period);
        obj.put("from", from == null ? null : from.hexStrValue());
        obj.put("to", to == null ? null : to.hexStrValue());
        obj.put("value", value == null ? null : value.getValue());
        obj.put("gas", gas == null ? null : gas.getValue());
        obj.put("data", ByteUtils.toHexString(data));
        JSONArray exts = new JSONArray();
        if (extensions != null) {
            for (Extension ext : extensions) {
                JSONObject e = new JSONObject();
                e.put("key", ext.getKey());
                e.put("value", ByteUtils.toHexString(ext.getValue()));
                exts.add(e);
            }
        }
        obj.put("extensions", exts);
        JSONArray sigs = new JSONArray();
        if (signatureList != null) {
            for (byte[] sig : signatureList) {
                sigs.add(ByteUtils.toHexString(sig));
            }
        }
        obj.put("signature_list", sigs);
        obj.put("group_id", groupId == null ? null : ByteUtils.toHexString(groupId.getData()));
        return obj;
    }

    @Override
    public TransactionModel fromJson(JSONObject obj) {
        this.hash = obj.getString("hash") == null ? new Hash() : new Hash(obj.getString("hash"));
        // Checked with getInteger first because getIntValue gives 0 for an absent key, which would
        // turn a missing type into TX_DEPOSIT_DATA.
        this.txType = obj.getInteger("tx_type") == null ? null : TransactionType.forNumber(obj.getIntValue("tx_type"));
        // An absent timestamp or period reads as 0.
        this.timestamp = obj.getLongValue("timestamp");
        // Absent nonce, value and gas become zero, so a null field written by toJson comes back as
        // zero rather than null.
        this.nonce = Fixed64BitUnsignedInteger.valueOf(bigOrZero(obj.getBigInteger("nonce")));
        this.period = obj.getLongValue("period");
        this.from = obj.getString("from") == null ? null : new Identity(obj.getString("from"));
        this.to = obj.getString("to") == null ? null : new Identity(obj.getString("to"));
        this.value = Fixed64BitUnsignedInteger.valueOf(bigOrZero(obj.getBigInteger("value")));
        this.gas = Fixed64BitUnsignedInteger.valueOf(bigOrZero(obj.getBigInteger("gas")));
        this.data = ByteUtils.hexStringToBytes(obj.getString("data"));
        this.extensions = new ArrayList<>();
        JSONArray exts = obj.getJSONArray("extensions");
        if (exts != null) {
            for (Object o : exts) {
                // Each array item must be a JSON object with key and value entries; any other item
                // type fails the cast.
                JSONObject e = (JSONObject) o;
                this.extensions.add(new Extension(e.getIntValue("key"), ByteUtils.hexStringToBytes(e.getString("value"))));
            }
        }
        this.signatureList = new ArrayList<>();
        JSONArray sigs = obj.getJSONArray("signature_list");
        if (sigs != null) {
            for (Object o : sigs) {
                // Signatures must be hex strings; other item types fail the cast.
                this.signatureList.add(ByteUtils.hexStringToBytes((String) o));
            }
        }
        String group = obj.getString("group_id");
        // A missing and an empty group id both give null, which contentFields then hashes as the
        // default group id.
        this.groupId = group == null || group.isEmpty() ? null
                : BaseFixedSizeByteArray.Fixed20ByteArray.valueOf(ByteUtils.hexStringToBytes(group));
        return this;
    }

    private static BigInteger bigOrZero(BigInteger v) {
        return v == null ? BigInteger.ZERO : v;
    }

    public Hash getHash() {
        return hash;
    }

    public TransactionModel setHash(Hash hash) {
        this.hash = hash;
        return this;
    }

    public TransactionType getTxType() {
        return txType;
    }

    public TransactionModel setTxType(TransactionType txType) {
        this.txType = txType;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public TransactionModel setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public Fixed64BitUnsignedInteger getNonce() {
        return nonce;
    }

    public TransactionModel setNonce(Fixed64BitUnsignedInteger nonce) {
        this.nonce = nonce;
        return this;
    }

    public TransactionModel setNonce(long nonce) {
        // Convenience overload that wraps the long in a BigInteger before building the fixed
        // 64-bit value.
        this.nonce = Fixed64BitUnsignedInteger.valueOf(BigInteger.valueOf(nonce));
        return this;
    }

    public long getPeriod() {
        return period;
    }

    public TransactionModel setPeriod(long period) {
        this.period = period;
        return this;
    }

    public Identity getFrom() {
        return from;
    }

    public TransactionModel setFrom(Identity from) {
        this.from = from;
        return this;
    }

    public Identity getTo() {
        return to;
    }

    public TransactionModel setTo(Identity to) {
        this.to = to;
        return this;
    }

    public Fixed64BitUnsignedInteger getValue() {
        return value;
    }

    public TransactionModel setValue(Fixed64BitUnsignedInteger value) {
        this.value = value;
        return this;
    }

    public Fixed64BitUnsignedInteger getGas() {
        return gas;
    }

    public TransactionModel setGas(Fixed64BitUnsignedInteger gas) {
        this.gas = gas;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    public TransactionModel setData(byte[] data) {
        this.data = data;
        return this;
    }

    public List<Extension> getExtensions() {
        return extensions;
    }

    public TransactionModel setExtensions(List<Extension> extensions) {
        this.extensions = extensions;
        return this;
    }

    public List<byte[]> getSignatureList() {
        return signatureList;
    }

    public TransactionModel setSignatureList(List<byte[]> signatureList) {
        this.signatureList = signatureList;
        return this;
    }

    public BaseFixedSizeByteArray.Fixed20ByteArray getGroupId() {
        return groupId;
    }

    public TransactionModel setGroupId(BaseFixedSizeByteArray.Fixed20ByteArray groupId) {
        this.groupId = groupId;
        return this;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public TransactionModel setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
        return this;
    }

    public TransactionModel setTxIndex(int txIndex) {
        this.txIndex = txIndex;
        return this;
    }

    @Override
    public String toString() {
        // Prints the JSON form, so the output shows hex strings and leaves out blockNumber and
        // txIndex.
        return "TransactionModel" + toJson().toJSONString();
    }
}
