/*
 * Pulls coverage data emitted by a contract call out of log data and writes it to disk beside a
 * supplied gcno payload. Both constructors decode a WASMOutput from hex-encoded log bytes, reading
 * a string and then a byte array. The receipt constructor first scans every log for the coverage
 * topic. saveCoverageInfo then writes the gcda and gcno pair under a shared unique prefix, and
 * does nothing unless both byte arrays are present.
 */
package com.alipay.chainstack.ittest.mychain.util;

import com.alipay.mychain.sdk.domain.transaction.LogEntry;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.vm.WASMOutput;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.util.encoders.Hex;

public class CoverageInfoParser {
    private static final String COVERAGE_TOPIC = "636f766572616765";
    private static final String GCNO_EXT = "gcno";
    private static final String GCDA_EXT = "gcda";

    /**
     * A random id for each instance keeps file names distinct even when two parsers for the same
     * contract and method save in the same millisecond.
     */
    private final String uuid = UUID.randomUUID().toString();
    private final String contractName;
    private final String method;
    private String filePath;
    private byte[] gcdaData;
    private byte[] gcnoData;

    public CoverageInfoParser(byte[] gcnoData, String contractName, String method, TransactionReceipt transactionReceipt) {
        this.contractName = contractName;
        this.method = method;
        this.gcnoData = gcnoData;
        // A null receipt or log list leaves gcdaData null, so saveCoverageInfo later writes
        // nothing. If several logs carry the topic, the last match overwrites the earlier ones.
        if (null != transactionReceipt && null != transactionReceipt.getLogs()) {
            for (LogEntry logEntry : transactionReceipt.getLogs()) {
                for (String topic : logEntry.getTopics()) {
                    if (COVERAGE_TOPIC.equals(topic)) {
                        // WASMOutput takes a hex string, so the raw log bytes are hex-encoded
                        // first. The string and the bytes are then read in that order.
                        WASMOutput wasmOutput = new WASMOutput(Hex.toHexString(logEntry.getLogData()));
                        this.filePath = wasmOutput.getString();
                        this.gcdaData = wasmOutput.getBytes();
                    }
                }
            }
        }
    }

    public CoverageInfoParser(byte[] gcnoData, String contractName, String method, byte[] logData) {
        this.contractName = contractName;
        this.method = method;
        this.gcnoData = gcnoData;
        WASMOutput wasmOutput = new WASMOutput(Hex.toHexString(logData));

        this.filePath = wasmOutput.getString();
        this.gcdaData = wasmOutput.getBytes();
    }

    public void saveCoverageInfo(String coverageDir) throws IOException {
        // A missing gcno payload or an absent coverage log makes saving a silent no-op rather than
        // an error.
        if (null == gcnoData || null == gcdaData) {
            return;
        }
        // For contract "demo" and method "run", the files become demo_run_<uuid>_<millis>.gcda and
        // .gcno in coverageDir. forceMkdir creates the directory first so both writes have a
        // target.
        String randomPrefix = String.format("%s_%s_%s_%s", contractName, method, uuid, System.currentTimeMillis());
        String gcdaFileName = String.format("%s/%s.%s", coverageDir, randomPrefix, GCDA_EXT);
        String gcnoFileName = String.format("%s/%s.%s", coverageDir, randomPrefix, GCNO_EXT);
        FileUtils.forceMkdir(new File(coverageDir));
        FileUtils.writeByteArrayToFile(new File(gcdaFileName), gcdaData);
        FileUtils.writeByteArrayToFile(new File(gcnoFileName), gcnoData);
    }
}
