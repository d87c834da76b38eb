package com.alipay.mychain.sdk.domain.transaction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.alipay.mychain.sdk.domain.account.Identity;

/**
 * Replacement of the Mychain SDK's LogEntry, written for Chainstack from its callers: a log written by a contract;
 * topics are hex text.
 */
public class LogEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private Identity     from;
    private Identity     to;
    private List<String> topics  = new ArrayList<>();
    private byte[]       logData = new byte[0];

    public Identity getFrom() {
        return from;
    }

    public Identity getTo() {
        return to;
    }

    public List<String> getTopics() {
        return topics;
    }

    public byte[] getLogData() {
        return logData;
    }
}
