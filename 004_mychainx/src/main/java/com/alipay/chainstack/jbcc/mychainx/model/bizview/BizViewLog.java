/*
 * Decodes a contract log tagged with the BizView topic into a typed record, then copies its base
 * fields onto a caller-supplied view class. A caller filters logs with ifBizViewLog and then calls
 * decodeFromLog, which reads the log payload as a WASM-encoded JSON string. Block number,
 * transaction index and transaction hash are not in that payload, so the caller sets them
 * afterwards through the chained setters. toBizViewLogVO then copies fields by reflection, using
 * the JSON field-name constants as property names.
 */
package com.alipay.chainstack.jbcc.mychainx.model.bizview;

import com.alibaba.fastjson.JSONObject;
import com.alipay.chainstack.commons.utils.JsonUtils;
import com.alipay.chainstack.commons.utils.ReflectionUtil;
import com.alipay.chainstack.jbcc.mychainx.model.log.LogModel;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.vm.WASMOutput;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.bouncycastle.util.encoders.Hex;

/**
 * @Description: BizViewLog
 *
 */
public class BizViewLog {

    public final static String            BIZ_VIEW_TOPIC          = "BizView";

    /**
     * Lower-case hex of the UTF-8 bytes of the topic name. Topics are compared against this string
     * exactly, so a topic carried in upper-case hex would not match.
     */
    public final static String            BIZ_VIEW_TOPIC_HEX      = Hex
                                                                      .toHexString(BIZ_VIEW_TOPIC
                                                                          .getBytes(StandardCharsets.UTF_8));

    private static final String           VERSION_FIELD           = "version";

    private static final String           BIZ_ID_FIELD            = "bizId";

    private static final String           E2E_CONTEXT_FIELD       = "e2eContext";

    private static final String           BIN_LOG_FIELD           = "binLog";

    private static final String           TX_INDEX_FIELD          = "txIndex";

    private static final String           TX_HASH_FIELD           = "txHash";

    private static final String           BLOCK_NUMBER_FIELD      = "blockNumber";

    protected BigInteger                  blockNumber;

    protected int                         txIndex;

    protected Hash                        txHash;

    protected Long                        version;

    protected String                      bizId;

    protected BinLog                      binLog;

    /**
     * Set by decodeFromLog to the source log; withBaseProperties does not copy it onto the view.
     */
    protected LogModel rawLog;

    protected Map<String, String> e2eContext;

    /**
     * True when any topic of the log equals the BizView topic hex. The topic list must not be
     * null, since stream() is called on it directly.
     */
    public static boolean ifBizViewLog(LogModel log) {
        return log.getTopics().stream().anyMatch(BIZ_VIEW_TOPIC_HEX::equals);
    }

    public LogModel getRawLog() {
        return rawLog;
    }

    public BizViewLog setRawLog(LogModel rawLog) {
        this.rawLog =rawLog;
        return this;
    }

    public Long getVersion() {
        return version;
    }

    public BizViewLog setVersion(Long version) {
        this.version = version;
        return this;
    }

    public String getBizId() {
        return bizId;
    }

    public BizViewLog setBizId(String bizId) {
        this.bizId = bizId;
        return this;

    }

    public BinLog getBinLog() {
        return binLog;
    }

    public BizViewLog setBinLog(BinLog binLog) {
        this.binLog = binLog;
        return this;
    }

    public Map<String, String> getE2eContext() {
        return e2eContext;
    }

    public BizViewLog setE2eContext(Map<String, String> e2eContext) {
        this.e2eContext = e2eContext;
        return this;
    }

    public BinLog getBinLogData() {
        return null;
    }

    public BizViewLog setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
        return this;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public BizViewLog setTxIndex(int txIndex) {
        this.txIndex = txIndex;
        return this;
    }

    public int getTxIndex() {
        return txIndex;
    }

    public BizViewLog setTxHash(Hash txHash) {
        this.txHash = txHash;
        return this;
    }

    public Hash getTxHash() {
        return txHash;
    }

    public static BizViewLog decodeFromLog(LogModel log) {
        byte[] logData = log.getLogData();
        // WASMOutput is built from a hex string, so the raw bytes are hex-encoded first; getString
        // then reads the JSON document out of it.
        WASMOutput output = new WASMOutput(Hex.toHexString(logData));
        String bizViewJson = output.getString();

        BizViewLog bizViewLog = new BizViewLog();
        bizViewLog.setRawLog(log);
        JSONObject bizViewJsonObject = JsonUtils.parseObject(bizViewJson);
        // A missing version or bizId key leaves that field null instead of failing.
        bizViewLog.setVersion(bizViewJsonObject.getLong(VERSION_FIELD));
        bizViewLog.setBizId(bizViewJsonObject.getString(BIZ_ID_FIELD));

        JSONObject e2eContextObject = bizViewJsonObject.getJSONObject(E2E_CONTEXT_FIELD);
        // values are taken over as their String form
        Map<String, String> e2eContext = e2eContextObject == null ? new HashMap<>() :
                e2eContextObject.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey,e -> String.valueOf(e.getValue())));
        bizViewLog.setE2eContext(e2eContext);

        // The binLog object supplies the data and type of a fresh BinLog. blockNumber, txIndex and
        // txHash stay null, 0 and null until the caller sets them.
        JSONObject binLogObject = bizViewJsonObject.getJSONObject(BIN_LOG_FIELD);
        bizViewLog.setBinLog(new BinLog());
        bizViewLog.binLog.setRawData(binLogObject.getString(BinLog.DATA_FIELD));
        bizViewLog.binLog.setBinLogType(binLogObject.getString(BinLog.TYPE_FIELD));

        return bizViewLog;
    }

    public <T> T toBizViewLogVO(Class<T> voClass) {
        return withBaseProperties(voClass);
    }

    /**
     * Instantiates the view through its no-argument constructor and sets six properties by name.
     * The transaction hash is passed as its hex string or null, and binLog and rawLog are not
     * copied. Any exception raised inside is rethrown as an unchecked RuntimeException with the
     * cause attached. Because the method is protected, subclasses can call it and add their own
     * properties.
     */
    protected <T> T withBaseProperties(Class<T> voClass) {
        try {
            T bizViewLogVO = voClass.newInstance();
            ReflectionUtil.setPropertyWithFallback(bizViewLogVO, VERSION_FIELD, getVersion());
            ReflectionUtil.setPropertyWithFallback(bizViewLogVO, BIZ_ID_FIELD, getBizId());
            ReflectionUtil.setPropertyWithFallback(bizViewLogVO, E2E_CONTEXT_FIELD, getE2eContext());
            ReflectionUtil.setPropertyWithFallback(bizViewLogVO, TX_INDEX_FIELD, getTxIndex());
            ReflectionUtil.setPropertyWithFallback(bizViewLogVO, TX_HASH_FIELD, getTxHash() == null ? null : getTxHash().hexStrValue());
            ReflectionUtil.setPropertyWithFallback(bizViewLogVO, BLOCK_NUMBER_FIELD, getBlockNumber());
            return bizViewLogVO;
        } catch (Exception e) {
            throw new RuntimeException("failed to convert bao response to response vo", e);
        }
    }
}
