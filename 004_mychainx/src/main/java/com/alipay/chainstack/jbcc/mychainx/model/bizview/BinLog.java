/*
 * Plain holder for a binlog entry's type string and raw data string, with key-name constants
 * "data" and "type" for callers that build or read such entries.
 */
package com.alipay.chainstack.jbcc.mychainx.model.bizview;

/**
 * @Description: BinLog
 *
 */
public class BinLog {

    public final static String DATA_FIELD = "data";

    public final static String TYPE_FIELD = "type";

    protected String           binLogType;

    protected String           rawData;

    public String getBinLogType() {
        return binLogType;
    }

    public void setBinLogType(String type) {
        this.binLogType = type;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
