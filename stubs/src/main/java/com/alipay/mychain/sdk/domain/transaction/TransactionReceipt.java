package com.alipay.mychain.sdk.domain.transaction;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement of the Mychain SDK's TransactionReceipt, written for Chainstack from its callers: the result of a
 * transaction (0 is success), the gas it used, its logs and its output.
 */
public class TransactionReceipt implements Serializable {

    private static final long serialVersionUID = 1L;

    private long           result;
    private BigInteger     gasUsed = BigInteger.ZERO;
    private List<LogEntry> logs    = new ArrayList<>();
    private byte[]         output  = new byte[0];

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

    public List<LogEntry> getLogs() {
        return logs;
    }

    public byte[] getOutput() {
        return output;
    }

    public void setOutput(byte[] output) {
        this.output = output;
    }
}
