package com.antfinancial.mychain.rest.model;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement of the BaaS REST client's ReceiptDecoration, written for Chainstack from its callers:
 * a transaction receipt as the BaaS REST server answers it (JSON), with the transaction hash,
 * block number and index in block; byte fields are hex strings.
 */
public class ReceiptDecoration {

    private String hash;

    private BigInteger blockNumber;

    private int index;

    private long result;

    private BigInteger gasUsed;

    private String output;

    private List<Log> logs = new ArrayList<Log>();

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getResult() {
        return result;
    }

    public void setResult(long result) {
        this.result = result;
    }

    public BigInteger getGasUsed() {
        return gasUsed;
    }

    public void setGasUsed(BigInteger gasUsed) {
        this.gasUsed = gasUsed;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public List<Log> getLogs() {
        return logs;
    }

    public void setLogs(List<Log> logs) {
        this.logs = logs;
    }

    /**
     * a log entry of the receipt: from and to are identities in hex, logData is hex
     */
    public static class Log {

        private String from;

        private String to;

        private List<String> topics = new ArrayList<String>();

        private String logData;

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getTo() {
            return to;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public List<String> getTopics() {
            return topics;
        }

        public void setTopics(List<String> topics) {
            this.topics = topics;
        }

        public String getLogData() {
            return logData;
        }

        public void setLogData(String logData) {
            this.logData = logData;
        }
    }
}
