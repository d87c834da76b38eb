/*
 * Holds the receipt of an executed transaction and converts it between RLP bytes, JSON and a debug
 * string. Only result, gas used, logs and output take part in RLP and JSON. Block number,
 * transaction hash, group id and transaction index are filled through the fluent setters and are
 * read back only through their getters, toString (hash and block number) and getSubnetId. Each log
 * is handed to LogModel for its own RLP or JSON form. The decoders append decoded logs to the list
 * already held, so a fresh object, with its empty default list, ends with exactly the decoded
 * logs.
 */
package com.alipay.chainstack.jbcc.mychainx.model.receipt;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.chainstack.jbcc.mychainx.model.IMychainObject;
import com.alipay.chainstack.jbcc.mychainx.model.log.LogModel;
import com.alipay.chainstack.jbcc.mychainx.util.SubnetIdUtils;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.encoders.Hex;

/**
 * 交易执行的回执
 *
 */
public class ReceiptModel implements IMychainObject<ReceiptModel> {
    /**
     * 交易执行结果
     */
    protected long result = 1L;
    /**
     * Gas消耗
     */
    protected BigInteger gasUsed;
    /**
     * 交易执行的日志
     */
    protected List<LogModel> logs = new ArrayList<>();
    /**
     * 交易的输出结果
     */
    protected byte[] output;
    /**
     * 交易hash
     */
    protected Hash txHash = new Hash();
    /**
     * 回执对应的块高度
     */
    protected BigInteger blockNumber = BigInteger.ZERO;
    /**
     * 回执对应子网链id
     */
    protected BaseFixedSizeByteArray.Fixed20ByteArray groupId;
    
    /**
     * 交易在块中的索引位置
     */
    protected int txIndex = 0;

    /**
     * 获取交易执行结果
     * 
     * @return 交易执行结果
     */
    public long getResult() {
        return result;
    }

    /**
     * 设置交易执行结果
     * 
     * @param result 交易执行结果
     * @return 交易回执
     */
    public ReceiptModel setResult(long result) {
        this.result = result;
        return this;
    }

    /**
     * 获取Gas消耗
     * 
     * @return Gas消耗
     */
    public BigInteger getGasUsed() {
        return gasUsed;
    }

    /**
     * 设置gas消耗
     * 
     * @param gasUsed gas消耗
     * @return 交易回执
     */
    public ReceiptModel setGasUsed(BigInteger gasUsed) {
        this.gasUsed = gasUsed;
        return this;
    }

    /**
     * 获取交易执行日志
     * 
     * @return 交易执行的log
     */
    public List<LogModel> getLogs() {
        return logs;
    }

    /**
     * 设置交易执行日志
     * 
     * @param logs 交易执行的日志
     * @return 交易回执
     */
    public ReceiptModel setLogs(List<LogModel> logs) {
        this.logs = logs;
        return this;
    }
    
    /**
     * 获取交易回执所属子网链id
     * @return 子网链id
     */
    public BaseFixedSizeByteArray.Fixed20ByteArray getGroupId() {
        return groupId;
    }

    /**
     * 设置交易回执所属子网链id
     * @param groupId 子网链id
     * @return 交易回执
     */
    public ReceiptModel setGroupId(BaseFixedSizeByteArray.Fixed20ByteArray groupId) {
        this.groupId = groupId;
        return this;
    }

    /**
     * 通过链id获取子网id
     * @return 子网id
     */
    public String getSubnetId() {
        // Derives the subnet id from groupId on every call. groupId stays null unless setGroupId
        // was called, because neither decoder fills it.
        return SubnetIdUtils.getSubnetIdByChainId(groupId);
    }
    
    /**
     * 获取交易的输出
     * 
     * @return 交易的结果输出
     */
    public byte[] getOutput() {
        return output;
    }

    /**
     * 设置交易输出结果
     * 
     * @param output 交易输出结果
     * @return 交易回执
     */
    public ReceiptModel setOutput(byte[] output) {
        this.output = output;
        return this;
    }

    /**
     * 获取交易hash
     * 
     * @return 交易hash
     */
    public Hash getTxHash() {
        return txHash;
    }

    /**
     * 设置交易hash
     * 
     * @param txHash 交易hash
     * @return 交易回执
     */
    public ReceiptModel setTxHash(Hash txHash) {
        this.txHash = txHash;
        return this;
    }

    
    /**
     * 获取交易所在块高度
     * @return 块高度
     */
    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    /**
     * 设置交易所在块高度
     * @param blockNumber 块高度
     * @return 交易回执
     */
    public ReceiptModel setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
        return this;
    }

    /**
     * 获取交易在块中的索引位置
     * @return 索引值
     */
    public int getTxIndex() {
        return txIndex;
    }

    /**
     * 设置交易在块中的索引位置
     * @param txIndex 索引值
     * @return 交易回执
     */
    public ReceiptModel setTxIndex(int txIndex) {
        this.txIndex = txIndex;
        return this;
    }

    /**
     * 返回序列化后的rlp二进制数据
     * 
     * @return rlp编码后的二进制数据
     */
    @Override
    public byte[] toRlp() {
        // Encodes a four-item RLP list in the fixed order result, gas used, logs, output. fromRlp
        // reads the items back by these positions, so the order here and there must change
        // together. The long result is widened to BigInteger so it goes through the same integer
        // encoding as gas.
        byte[] resultBytes = Rlp.encodeBigInteger(BigInteger.valueOf(this.result));
        byte[] gasUsedBytes = Rlp.encodeBigInteger(this.gasUsed);
        List<byte[]> logList = new ArrayList<>();
        // A null log list is encoded as an empty RLP list rather than failing, so a receipt
        // decoded from these bytes has no logs.
        if (this.logs != null) {
            for (LogModel item : this.logs) {
                logList.add(item.toRlp());
            }
        }
        // Each log is already a complete RLP item, so the outer list only wraps them.
        byte[] logsBytes = Rlp.encodeList(logList);
        byte[] outputBytes = Rlp.encodeElement(this.output);

        return Rlp.encodeList(new byte[][]{resultBytes, gasUsedBytes, logsBytes, outputBytes});
    }

    /**
     * 返回序列化后二进制数据的长度
     * 
     * @return 序列化后二进制数据的长度
     */
    public long getSize() {
        // The size is recomputed by a full encode on each call, so it follows later setter changes
        // at the cost of a serialization.
        return toRlp().length;
    }

    /**
     * 将rlp二进制数据反序列化设置为本对象的属性
     * 
     * @param list rlp二进制数据封装成的RlpList数据结构
     * @return 交易回执
     */
    @Override
    public ReceiptModel fromRlp(RlpList list) {
        // Positions 0 to 3 mirror the order written by toRlp. Fields that toRlp does not write,
        // such as block number and transaction hash, keep whatever this object already held.
        this.result = ByteUtils.byteArrayToLong(list.get(0).getRlpData());
        this.gasUsed = ByteUtils.byteArrayToBigInteger(list.get(1).getRlpData());
        // The third item must be a nested RLP list or the cast fails. Each of its elements is
        // itself cast to a list and decoded by a new LogModel.
        RlpList logList = (RlpList) list.get(2);
        for (RlpElement element : logList) {
            LogModel item = new LogModel();
            item.fromRlp((RlpList) element);
            // Logs are appended, not replaced: decoding into an object whose list already has
            // entries leaves those entries in front of the new ones.
            this.logs.add(item);
        }

        this.output = list.get(3).getRlpData();

        return this;
    }

    /**
     * 将交易回执序列化为json对象
     * 
     * @return json对象的交易回执
     */
    @Override
    public JSONObject toJson() {
        // Writes the same four fields as toRlp under snake_case keys, with output as a hex string.
        // fromJson reads exactly these keys back.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("result", this.result);
        jsonObject.put("gas_used", this.gasUsed);
        jsonObject.put("output", ByteUtils.toHexString(this.output));
        JSONArray logsArray = new JSONArray();
        // As in toRlp, a null log list becomes an empty array.
        if (this.logs != null) {
            for (LogModel item : this.logs) {
                JSONObject object = item.toJson();
                logsArray.add(object);
            }
        }
        jsonObject.put("logs", logsArray);

        return jsonObject;
    }

    /**
     * 通过json对象反序列化交易回执数据
     * 
     * @param jsonObject json形式的交易回执数据
     * @return 交易回执
     */
    @Override
    public ReceiptModel fromJson(JSONObject jsonObject) {
        // result and gas_used are read as numbers, and output is decoded from the hex string that
        // toJson writes.
        this.result = jsonObject.getLong("result");
        this.gasUsed = jsonObject.getBigInteger("gas_used");
        this.output = ByteUtils.hexStringToBytes(jsonObject.getString("output"));

        JSONArray logsArray = jsonObject.getJSONArray("logs");
        // A missing logs key leaves the current list as it is. Entries that are present are each
        // cast to a JSON object and appended.
        if (logsArray != null) {
            for (Object o : logsArray) {
                LogModel object = new LogModel();
                object.fromJson((JSONObject) o);
                this.logs.add(object);
            }
        }

        return this;
    }

    /**
     * 交易回执的输出信息
     * 
     * @return 交易回执的输出信息
     */
    @Override
    public String toString() {
        // A null hash or output is printed as null instead of being converted, so partly filled
        // receipts can still be printed. Logs rely on LogModel's own string form.
        return "ReceiptModel{" + "result=" + result + ", gasUsed=" + gasUsed + ", blockNumber=" + blockNumber
            + ", txHash=" + (txHash == null ? null : txHash.hexStrValue()) + ", logs=" + logs + ", output=" + (output == null ? "null" :
                Hex.toHexString(output)) + '}';
    }

}
