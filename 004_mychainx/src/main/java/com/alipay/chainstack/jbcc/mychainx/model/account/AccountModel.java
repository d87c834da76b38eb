/*
 * Holds one account's state and converts it to and from RLP bytes and a JSON object. That state is
 * its identity, balance, weighted authorization keys, recovery key and time, status, encryption
 * key and layout version. toRlp writes an eleven-item list whose positions fromRlp reads back by
 * index, so the two must change together; the items at positions 5 to 7 are fixed placeholders
 * that are never read. The authorization keys are delegated to AuthMap, whose RLP and JSON forms
 * are nested inside this record. Both from-methods overwrite this instance and return it, so they
 * chain after the no-argument constructor.
 */
package com.alipay.chainstack.jbcc.mychainx.model.account;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.chainstack.jbcc.mychainx.model.IMychainObject;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.google.common.base.Charsets;

import java.math.BigInteger;

import org.apache.commons.lang3.ArrayUtils;

public class AccountModel implements IMychainObject<AccountModel> {
    /**
     * Layout version, written as a one-item list at position 9 of the RLP record; defaults to 2.
     */
    protected short        version           = 2;

    private Identity       id                = new Identity();

    private BigInteger     balance           = BigInteger.ZERO;

    private AuthMap        authMap           = new AuthMap();

    private PublicKey      recoverKey        = new PublicKey();

    private long           recoverTimestamp  = 0L;

    private AccountStatus  status            = AccountStatus.NORMAL;

    /**
     * Empty by default; if set to null, toRlp writes an empty element in its place.
     */
    private byte[]         encryptionKey     = new byte[0];

    public AccountModel() {

    }

    public Identity getIdentity() {
        return id;
    }

    public AccountModel setIdentity(Identity id) {
        this.id = id;
        return this;
    }

    public BigInteger getBalance() {
        return balance;
    }

    public AccountModel setBalance(BigInteger balance) {
        this.balance = balance;
        return this;
    }

    public AuthMap getAuthMap() {
        return authMap;
    }

    public AccountModel setAuthMap(AuthMap authMap) {
        this.authMap = authMap;
        return this;
    }

    public PublicKey getRecoverKey() {
        return recoverKey;
    }

    public AccountModel setRecoverKey(PublicKey recoverKey) {
        this.recoverKey = recoverKey;
        return this;
    }

    public long getRecoverTimestamp() {
        return recoverTimestamp;
    }

    public AccountModel setRecoverTimestamp(long recoverTimestamp) {
        this.recoverTimestamp = recoverTimestamp;
        return this;
    }

    public AccountStatus getStatus() {
        return status;
    }

    public AccountModel setStatus(AccountStatus status) {
        this.status = status;
        return this;
    }

    public byte[] getEncryptionKey() {
        return encryptionKey;
    }

    public AccountModel setEncryptionKey(byte[] encryptionKey) {
        this.encryptionKey = encryptionKey;
        return this;
    }

    public short getVersion() {
        return version;
    }

    public AccountModel setVersion(short version) {
        this.version = version;
        return this;
    }

    @Override
    public byte[] toRlp() {
        // This order fixes the positions fromRlp reads: 0 identity, 1 balance, 2 recovery key, 3
        // recovery time, 4 status, 5 code, 6 storage root, 7 code hash, 8 encryption key, 9
        // version, 10 auth map.
        byte[] identity =            Rlp.encodeElement(id.getValue());
        byte[] balance =             Rlp.encodeBigInteger(this.balance);
        byte[] recoverKey =          Rlp.encodeElement(this.recoverKey.getValue());
        byte[] recoverTime =         Rlp.encodeLong(this.recoverTimestamp);
        byte[] status =              Rlp.encodeInt(this.status.getValue());
        // Positions 5 to 7 always get an empty code and the value of a freshly built Identity,
        // whatever the account holds.
        byte[] code =                Rlp.encodeElement(ArrayUtils.EMPTY_BYTE_ARRAY);
        byte[] storageRoot =         Rlp.encodeElement(new Identity().getValue());
        byte[] codeHash =            Rlp.encodeElement(new Identity().getValue());
        byte[] encryptionKey =       (this.encryptionKey == null ? Rlp.encodeElement(ArrayUtils.EMPTY_BYTE_ARRAY) : Rlp.encodeElement(this.encryptionKey));
        // The version is wrapped in its own list, which is why fromRlp casts position 9 to RlpList
        // and takes get(0).
        byte[] version =             Rlp.encodeList(Rlp.encodeInt(this.version));
        // The auth map's encoded list is wrapped again as a byte element, so on reading it arrives
        // as a plain item that must be decoded a second time.
        byte[] authMap =             Rlp.encodeElement(this.authMap.toRlp());
        return Rlp.encodeList(      identity, balance, recoverKey, recoverTime, status, code, storageRoot, codeHash,
                encryptionKey,version, authMap);
    }

    /**
     * Expects the list built by toRlp and skips positions 5 to 7. Auth entries are added to the
     * current map rather than replacing it, so decoding into an already filled instance keeps its
     * old keys.
     */
    @Override
    public AccountModel fromRlp(RlpList rlp) {
        this.id = new Identity(rlp.get(0).getRlpData());
        this.balance = ByteUtils.byteArrayToBigInteger(rlp.get(1).getRlpData());
        this.recoverKey = new PublicKey(rlp.get(2).getRlpData());
        this.recoverTimestamp = ByteUtils.byteArrayToLong(rlp.get(3).getRlpData());
        this.status = AccountStatus.valueOf(ByteUtils.byteArrayToInt(rlp.get(4).getRlpData()));
        this.encryptionKey = rlp.get(8).getRlpData();
        this.version = ByteUtils.bytesToShort(((RlpList) rlp.get(9)).get(0).getRlpData());
        // decode2 parses the stored bytes into a list whose first item is the auth map's own flat
        // list of key and weight pairs.
        this.authMap.fromRlp(((RlpList) Rlp.decode2(rlp.get(10).getRlpData()).get(0)));
        return this;
    }

    /**
     * Byte values are written as hex strings and the balance as a number; the auth map becomes an
     * array of key/value objects from AuthMap.toJson.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", ByteUtils.toHexString(this.id.getValue()));
        jsonObject.put("balance", this.balance);
        jsonObject.put("recovery_key", ByteUtils.toHexString(this.recoverKey.getValue()));
        jsonObject.put("recovery_time", this.recoverTimestamp);
        jsonObject.put("status", this.status.getValue());
        jsonObject.put("encryption_key", ByteUtils.toHexString(this.encryptionKey));
        jsonObject.put("version", this.version);
        JSONArray array = this.authMap.toJson();
        jsonObject.put("auth_map", array);
        return jsonObject;
    }

    /**
     * "recovery_time" and "version" must be present: getLong and getShort return null for a
     * missing key, and unboxing that into the primitive field throws NullPointerException. As with
     * fromRlp, auth entries merge into the current map.
     */
    @Override
    public AccountModel fromJson(JSONObject jsonObject) {
        this.id = new Identity(jsonObject.getString("id"));
        this.balance = jsonObject.getBigInteger("balance");
        this.recoverKey = new PublicKey(jsonObject.getString("recovery_key"));
        this.recoverTimestamp = jsonObject.getLong("recovery_time");
        this.status = AccountStatus.valueOf(jsonObject.getIntValue("status"));
        this.encryptionKey = ByteUtils.hexStringToBytes(jsonObject.getString("encryption_key"));
        this.version = jsonObject.getShort("version");
        this.authMap.fromJson(jsonObject.getJSONArray("auth_map"));
        return this;
    }

    /**
     * Unlike toJson, this renders the encryption key as UTF-8 text rather than hex, and shows the
     * auth map through its JSON form.
     */
    @Override
    public String toString() {
        return "AccountModel{" +
                "version=" + version +
                ", id=" + id.hexStrValue() +
                ", balance=" + balance +
                ", authMap=" + authMap +
                ", recoverKey=" + recoverKey.hexStrValue() +
                ", recoverTimestamp=" + recoverTimestamp +
                ", status=" + status +
                ", encryptionKey=" + (encryptionKey == null ? null : new String(encryptionKey, Charsets.UTF_8)) +
                '}';
    }
}
