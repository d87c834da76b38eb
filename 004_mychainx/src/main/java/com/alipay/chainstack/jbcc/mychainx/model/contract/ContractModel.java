/*
 * Holds a contract account's state on top of the inherited account fields, adding the storage root
 * hash, code hash and raw code, and converts it to and from RLP and JSON. toRlp writes an
 * eleven-item list in a fixed order and fromRlp reads the same indexes back, so the two must
 * change together. toJson and fromJson share key names in the same way. Each from method fills
 * this instance in place and returns it, so a new instance can be filled with one chained call.
 */
package com.alipay.chainstack.jbcc.mychainx.model.contract;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.chainstack.jbcc.mychainx.model.account.AccountModel;
import com.alipay.chainstack.jbcc.mychainx.model.account.AccountStatus;
import com.alipay.chainstack.jbcc.mychainx.model.account.AuthMap;
import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import org.apache.commons.lang3.ArrayUtils;
import org.bouncycastle.util.encoders.Hex;

public class ContractModel extends AccountModel {

	/**
	 * 合约的Storage树的根
	 */
	private Hash   storageRoot = new Hash();

	/**
	 * 合约代码的hash
	 */
	private Hash   codeHash    = new Hash();

	/**
	 * 合约代码
	 */
	private byte[] code;

	public Hash getStorageRoot() {
		return storageRoot;
	}

	public ContractModel setStorageRoot(Hash storageRoot) {
		this.storageRoot = storageRoot;
		return this;
	}

	public Hash getCodeHash() {
		return codeHash;
	}

	public ContractModel setCodeHash(Hash codeHash) {
		this.codeHash = codeHash;
		return this;
	}

	public byte[] getCode() {
		return code;
	}

	public ContractModel setCode(byte[] code) {
		this.code = code;
		return this;
	}

	@Override
	public byte[] toRlp() {
		// Items 0 to 4 are the inherited account fields, and each item's position here must match
		// the index fromRlp reads it from.
		byte[] id = Rlp.encodeElement(this.getIdentity().getValue());
		byte[] balance = Rlp.encodeBigInteger(this.getBalance());
		byte[] recoverKey = Rlp.encodeElement(this.getRecoverKey().getValue());

		byte[] recoverTime = Rlp.encodeLong(this.getRecoverTimestamp());

		byte[] status = Rlp.encodeInt(this.getStatus().getValue());
		byte[] code = Rlp.encodeElement(this.code);

		byte[] storageRoot = Rlp.encodeElement(this.storageRoot.getValue());
		byte[] codeHash = Rlp.encodeElement(this.codeHash.getValue());
		// 未设置加密key时编码为空字节
		byte[] encryptionKey = this.getEncryptionKey() == null ? Rlp.encodeElement(ArrayUtils.EMPTY_BYTE_ARRAY)
		                                                       : Rlp.encodeElement(this.getEncryptionKey());

		byte[] versionData = Rlp.encodeInt(this.getVersion());
		// The version is wrapped in its own one-item list, which is why fromRlp casts item 9 to
		// RlpList and reads its first element.
		byte[] version = Rlp.encodeList(new byte[][] { versionData });

		// The auth map's own RLP bytes are stored as one opaque element rather than as a nested
		// list, so fromRlp has to decode item 10 a second time.
		byte[] authMap = Rlp.encodeElement(this.getAuthMap().toRlp());
		// Final order, index 0 to 10: id, balance, recoverKey, recoverTime, status, code,
		// storageRoot, codeHash, encryptionKey, version, authMap.
		return Rlp.encodeList(new byte[][] { id, balance, recoverKey, recoverTime, status, code, storageRoot, codeHash,
				encryptionKey, version, authMap });
	}

	@Override
	public ContractModel fromRlp(RlpList rlpList) {
		this.setIdentity(new Identity(rlpList.get(0).getRlpData()));
		this.setBalance(ByteUtils.byteArrayToBigInteger(rlpList.get(1).getRlpData()));
		this.setRecoverKey(new PublicKey(rlpList.get(2).getRlpData()));
		this.setRecoverTimestamp(ByteUtils.byteArrayToLong(rlpList.get(3).getRlpData()));
		this.setStatus(AccountStatus.valueOf(ByteUtils.byteArrayToInt(rlpList.get(4).getRlpData())));
		this.code = rlpList.get(5).getRlpData();
		this.storageRoot = new Hash(rlpList.get(6).getRlpData());
		this.codeHash = new Hash(rlpList.get(7).getRlpData());
		this.setEncryptionKey(rlpList.get(8).getRlpData());
		// Written with encodeInt but read back with bytesToShort, matching the short that fromJson
		// passes to setVersion.
		this.setVersion(ByteUtils.bytesToShort(((RlpList) rlpList.get(9)).get(0).getRlpData()));

		AuthMap authMap = new AuthMap();
		// decode2 returns a list whose first entry is the auth map's list, which AuthMap.fromRlp
		// then reads.
		RlpList authMapRlp = (RlpList) Rlp.decode2(rlpList.get(10).getRlpData()).get(0);
		authMap.fromRlp(authMapRlp);
		this.setAuthMap(authMap);

		return this;
	}

	@Override
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		// Byte fields are written as hex strings, while balance, recovery_time, status and version
		// keep their numeric values.
		obj.put("id", ByteUtils.toHexString(this.getIdentity().getValue()));
		obj.put("balance", this.getBalance());
		obj.put("recovery_key", ByteUtils.toHexString(this.getRecoverKey().getValue()));
		obj.put("recovery_time", this.getRecoverTimestamp());
		obj.put("status", this.getStatus().getValue());
		obj.put("code", ByteUtils.toHexString(this.code));
		obj.put("storage_root", ByteUtils.toHexString(this.storageRoot.getValue()));
		obj.put("code_hash", ByteUtils.toHexString(this.codeHash.getValue()));
		obj.put("encryption_key", ByteUtils.toHexString(this.getEncryptionKey()));
		obj.put("version", this.getVersion());
		JSONArray authMap = this.getAuthMap().toJson();
		obj.put("auth_map", authMap);
		return obj;
	}

	@Override
	public ContractModel fromJson(JSONObject jsonObject) {
		// Identity, PublicKey and Hash are rebuilt from the same hex strings that toJson writes.
		this.setIdentity(new Identity(jsonObject.getString("id")));
		this.setBalance(jsonObject.getBigInteger("balance"));
		this.setRecoverKey(new PublicKey(jsonObject.getString("recovery_key")));
		this.setRecoverTimestamp(jsonObject.getLong("recovery_time"));
		this.setStatus(AccountStatus.valueOf(jsonObject.getIntValue("status")));
		this.code = ByteUtils.hexStringToBytes(jsonObject.getString("code"));
		this.storageRoot = new Hash(jsonObject.getString("storage_root"));
		this.codeHash = new Hash(jsonObject.getString("code_hash"));
		this.setEncryptionKey(ByteUtils.hexStringToBytes(jsonObject.getString("encryption_key")));
		this.setVersion(jsonObject.getShort("version"));
		// Unlike fromRlp, which sets a new AuthMap, this fills the auth map the instance already
		// holds.
		this.getAuthMap().fromJson(jsonObject.getJSONArray("auth_map"));
		return this;
	}

	@Override
	public String toString() {
		// Prints only the three contract fields, not the inherited account fields, and shows a
		// null code as "null".
		return "ContractModel{" + "storageRoot=" + this.storageRoot.hexStrValue() + ", codeHash="
				+ this.codeHash.hexStrValue() + ", code=" + (this.code == null ? null : Hex.toHexString(this.code)) + '}';
	}
}
