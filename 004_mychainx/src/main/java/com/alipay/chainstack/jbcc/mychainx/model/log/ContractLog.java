/*
 * Recognises and decodes log entries written by the contract-side logger. A log counts as one when
 * its first topic equals the hex form of the logger marker. Its data then yields a numeric level
 * and a message, and the level is mapped to a name.
 */
package com.alipay.chainstack.jbcc.mychainx.model.log;

import com.alipay.mychain.sdk.vm.abi.datatype.DynamicBytes;

import java.util.List;

import org.bouncycastle.util.encoders.Hex;

/**
 * Smart Contract Logger log 日志
 */
public class ContractLog extends LogDO {

	/** STP Logger */
	public static final String STP_LOGGER_LOG     = "___Logger___";

	/** Hex */
	public static final String STP_LOGGER_LOG_HEX = Hex.toHexString(STP_LOGGER_LOG.getBytes());

	/** 日志级别 */
	public static final String LEVEL_TRACE        = "trace";

	public static final String LEVEL_DEBUG        = "debug";

	public static final String LEVEL_INFO         = "info";

	public static final String LEVEL_WARN         = "warn";

	public static final String LEVEL_ERROR        = "error";

	/** log 级别*/
	private long               level;

	/** level name */
	private String             levelName;

	/** log msg */
	private String             msg;

	@Override
	public String getTopic() {
		return STP_LOGGER_LOG;
	}

	@Override
	public String getTopicHex() {
		return STP_LOGGER_LOG_HEX;
	}

	/**
	 * Only the first topic is checked, by exact string equality with the lowercase hex constant; a
	 * null or empty topic list is never a logger log.
	 */
	public static boolean ifLogger(LogModel logModel) {
		if (logModel.getTopics() == null || logModel.getTopics().isEmpty()) {
			return false;
		}
		return logModel.getTopics().get(0).equals(STP_LOGGER_LOG_HEX);
	}

	/**
	 * 解码, 只适用于 STP Logger
	 *
	 * @param logModel data
	 * @return Log
	 */
	public static ContractLog decodeFromLogEntry(LogModel logModel) {
		if (!ifLogger(logModel)) {
			return null;
		}

		// The data must hold at least two fields, level first and message second; fewer fields
		// would make the get calls below throw.
		List<DynamicBytes> logFields = toDynamicBytesList(logModel);

		ContractLog log = new ContractLog();
		log.setLogModel(logModel);
		log.setLevel(toUint32(logFields.get(0)).longValue());
		log.setMsg(toString(logFields.get(1)));

		// Levels 0 to 4 map to trace through error, so 3 gives warn; any other value after the int
		// cast leaves levelName null.
		switch ((int) log.getLevel()) {
			case 0:
				log.setLevelName(LEVEL_TRACE);
				break;
			case 1:
				log.setLevelName(LEVEL_DEBUG);
				break;
			case 2:
				log.setLevelName(LEVEL_INFO);
				break;
			case 3:
				log.setLevelName(LEVEL_WARN);
				break;
			case 4:
				log.setLevelName(LEVEL_ERROR);
				break;
			default:
				break;
		}

		return log;
	}

	public long getLevel() {
		return level;
	}

	public void setLevel(long level) {
		this.level = level;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

}
