/*
 * Base for typed views of a contract log entry: subclasses supply the topic as text and as hex,
 * and the instance keeps the LogModel it reads from. The static helpers first split a log's data
 * into a list of DynamicBytes items, then decode a single item into a string, a boolean or an
 * integer of a chosen width. Each helper hex-encodes the item's bytes and hands them to
 * MyWasmTypeDecoder at offset 0.
 */
package com.alipay.chainstack.jbcc.mychainx.model.log;

import com.alipay.mychain.sdk.vm.abi.datatype.DynamicBytes;
import com.alipay.mychain.sdk.vm.abi.datatype.Type;
import com.alipay.mychain.sdk.vm.wasm.MyWasmTypeDecoder;

import java.math.BigInteger;
import java.util.List;

import org.bouncycastle.util.encoders.Hex;

public abstract class LogDO {

	private LogModel logModel;

	public abstract String getTopic();

	public abstract String getTopicHex();

	/**
	 * The base version returns null for every class argument.
	 */
	public <T> T toLogVO(Class<T> logVOClass) {
		return null;
	}

	/**
	 * Reads the whole log data as one dynamic array of variable-length byte items starting at
	 * offset 0; the cast to a DynamicBytes list is unchecked.
	 */
	public static List<DynamicBytes> toDynamicBytesList(LogModel logModel) {
		byte[] logData = logModel.getLogData();

		Type value = MyWasmTypeDecoder.decodeDynamicArrayForDynamicItemLength(Hex.toHexString(logData), 0,
				DynamicBytes.class);
		return (List<DynamicBytes>) value.getValue();
	}

	public static String toString(DynamicBytes dynamicBytes) {
		return MyWasmTypeDecoder.decodeUtf8String(Hex.toHexString(dynamicBytes.getValue()), 0).getValue();
	}

	/**
	 * Every integer helper returns a BigInteger whatever the width, so an unsigned 64-bit value
	 * above Long.MAX_VALUE still fits; each decodes from the start of the item's bytes.
	 */
	public static BigInteger toUint64(DynamicBytes dynamicBytes) {
		return MyWasmTypeDecoder.decodeUint64(Hex.toHexString(dynamicBytes.getValue()), 0).getValue();
	}

	public static BigInteger toInt64(DynamicBytes dynamicBytes) {
		return MyWasmTypeDecoder.decodeInt64(Hex.toHexString(dynamicBytes.getValue()), 0).getValue();
	}

	public static BigInteger toUint32(DynamicBytes dynamicBytes) {
		return MyWasmTypeDecoder.decodeUint32(Hex.toHexString(dynamicBytes.getValue()), 0).getValue();
	}

	public static BigInteger toInt32(DynamicBytes dynamicBytes) {
		return MyWasmTypeDecoder.decodeInt32(Hex.toHexString(dynamicBytes.getValue()), 0).getValue();
	}

	public static BigInteger toUint16(DynamicBytes dynamicBytes) {
		return MyWasmTypeDecoder.decodeUint16(Hex.toHexString(dynamicBytes.getValue()), 0).getValue();
	}

	public static BigInteger toInt16(DynamicBytes dynamicBytes) {
		return MyWasmTypeDecoder.decodeInt16(Hex.toHexString(dynamicBytes.getValue()), 0).getValue();
	}

	public static BigInteger toUint8(DynamicBytes dynamicBytes) {
		return MyWasmTypeDecoder.decodeUint8(Hex.toHexString(dynamicBytes.getValue()), 0).getValue();
	}

	public static BigInteger toInt8(DynamicBytes dynamicBytes) {
		return MyWasmTypeDecoder.decodeInt8(Hex.toHexString(dynamicBytes.getValue()), 0).getValue();
	}

	/**
	 * Decodes a boolean from the start of the item's bytes, by the same hex-and-offset-0 route as
	 * the integer helpers.
	 */
	public static boolean toBoolean(DynamicBytes dynamicBytes) {
		return MyWasmTypeDecoder.decodeBool(Hex.toHexString(dynamicBytes.getValue()), 0).getValue();
	}

	public LogModel getLogModel() {
		return logModel;
	}

	public void setLogModel(LogModel logModel) {
		this.logModel = logModel;
	}

}
