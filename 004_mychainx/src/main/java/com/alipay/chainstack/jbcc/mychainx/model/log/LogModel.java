/*
 * Holds one contract execution log: the emitting and receiving identities, a list of topics kept
 * as hex strings, and the raw data bytes. It converts to and from RLP as a four-item list in the
 * order from, to, topics, data. It also converts to and from JSON with hex-encoded fields, and can
 * produce an independent copy. The decoding methods fill the current instance and return it, so
 * they are meant for a newly created object.
 */
package com.alipay.chainstack.jbcc.mychainx.model.log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.chainstack.jbcc.mychainx.model.IMychainObject;
import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.encoders.Hex;

/**
 * 合约执行过程中的日志模型
 */
public class LogModel implements IMychainObject<LogModel> {

	/**
	 * 产生日志的合约地址
	 */
	private Identity     from;

	/**
	 * 对应的接收人合约地址
	 */
	private Identity     to;

	/**
	 * Topic列表
	 */
	private List<String> topics  = new ArrayList<>();

	/**
	 * 日志数据
	 */
	private byte[]       logData;

	public Identity getFrom() {
		return from;
	}

	public LogModel setFrom(Identity from) {
		this.from = from;
		return this;
	}

	public Identity getTo() {
		return to;
	}

	public LogModel setTo(Identity to) {
		this.to = to;
		return this;
	}

	public List<String> getTopics() {
		return topics;
	}

	public LogModel setTopics(List<String> topics) {
		this.topics = topics;
		return this;
	}

	public byte[] getLogData() {
		return logData;
	}

	public LogModel setLogData(byte[] logData) {
		this.logData = logData;
		return this;
	}

	/**
	 * Duplicates the data array and the topic list, so edits to the copy's array or list leave
	 * this object untouched; null fields stay null.
	 */
	public LogModel copy() {
		byte[] logData = null;
		if (this.logData != null) {
			logData = new byte[this.logData.length];
			System.arraycopy(this.logData, 0, logData, 0, this.logData.length);
		}
		return new LogModel()
			.setFrom(this.from == null ? null : new Identity(this.from.getValue()))
				.setTo(this.to == null ? null : new Identity(this.to.getValue())).setLogData(logData)
				.setTopics(null == this.topics ? null : new ArrayList<>(this.topics));
	}

	/**
	 * Needs from and to to be set, since their values are read without a null check; a null topic
	 * list encodes as an empty RLP list.
	 */
	@Override
	public byte[] toRlp() {
		byte[] from = Rlp.encodeElement(this.from.getValue());
		byte[] to = Rlp.encodeElement(this.to.getValue());

		List<byte[]> topicList = new ArrayList<>();
		if (this.topics != null) {
			for (String topic : this.topics) {
				// Each topic string is read as hex and stored as raw bytes, the inverse of the hex
				// conversion in fromRlp.
				topicList.add(Rlp.encodeElement(ByteUtils.hexStringToBytes(topic)));
			}
		}

		byte[] topics = Rlp.encodeList(topicList);
		byte[] logData = Rlp.encodeElement(this.logData);

		return Rlp.encodeList(new byte[][] { from, to, topics, logData });
	}

	@Override
	public LogModel fromRlp(RlpList rlpList) {
		this.from = new Identity(rlpList.get(0).getRlpData());
		this.to = new Identity(rlpList.get(1).getRlpData());

		RlpList topicList = (RlpList) rlpList.get(2);
		// Topics are appended to the existing list rather than replacing it, so decoding into an
		// object that already has topics keeps the old ones first.
		for (RlpElement element : topicList) {
			this.topics.add(ByteUtils.toHexString(element.getRlpData()));
		}

		this.logData = rlpList.get(3).getRlpData();
		return this;
	}

	@Override
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		obj.put("from", ByteUtils.toHexString(this.from.getValue()));
		obj.put("to", ByteUtils.toHexString(this.to.getValue()));
		obj.put("log_data", ByteUtils.toHexString(this.logData));

		JSONArray arr = new JSONArray();
		if (this.topics != null) {
			arr.addAll(this.topics);
		}
		obj.put("topics", arr);
		return obj;
	}

	@Override
	public LogModel fromJson(JSONObject jsonObject) {
		this.from = new Identity(jsonObject.getString("from"));
		this.to = new Identity(jsonObject.getString("to"));
		this.logData = ByteUtils.hexStringToBytes(jsonObject.getString("log_data"));
		JSONArray arr = jsonObject.getJSONArray("topics");
		if (arr != null) {
			for (Object object : arr) {
				this.topics.add((String) object);
			}
		}
		return this;
	}

	@Override
	public String toString() {
		return "LogModel{" + "from=" + (this.from == null ? null : this.from.hexStrValue()) + ", to="
				+ (this.to == null ? null : this.to.hexStrValue()) + ", topics=" + this.topics + ", logData="
				+ (this.logData == null ? null : Hex.toHexString(this.logData)) + '}';
	}
}
