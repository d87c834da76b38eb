package com.alipay.chainstack.providers.baasrest.converter;

import com.alibaba.fastjson.JSONObject;
import com.alipay.chainstack.jbcc.mychainx.model.account.AccountModel;
import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.chainstack.jbcc.mychainx.model.block.BlockBodyModel;
import com.alipay.chainstack.jbcc.mychainx.model.block.BlockHeaderModel;
import com.alipay.chainstack.jbcc.mychainx.model.block.BlockModel;
import com.alipay.chainstack.jbcc.mychainx.model.log.LogModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.response.TransactionResponse;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.antfinancial.mychain.rest.model.ReceiptDecoration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Hex;

/**
 * Converts the data of baas rest answers (JSON) to chainstack models.
 * Blocks, transactions and accounts come in the models' own JSON form; a block may be wrapped as
 * {@code {"block": {...}}} and a transaction as {@code {"transaction": {...}, "blockNumber": n, "index": i}};
 * receipts come as {@link ReceiptDecoration}.
 */
public class BaaSRestConverter {

    /**
     * convert block json, whose header is required and body optional
     * @param blockJson block json
     * @return block model, null if there is no json
     */
    public static BlockModel convertBlockJson(JSONObject blockJson) {
        if (blockJson == null) {
            return null;
        }
        JSONObject block = blockJson.containsKey("block") ? blockJson.getJSONObject("block") : blockJson;
        if (block == null || block.getJSONObject("header") == null) {
            return null;
        }
        BlockModel blockModel = new BlockModel();
        blockModel.setBlockHeader(new BlockHeaderModel().fromJson(block.getJSONObject("header")));
        if (block.getJSONObject("body") != null) {
            blockModel.setBlockBody(new BlockBodyModel().fromJson(block.getJSONObject("body")));
        }
        return blockModel;
    }

    /**
     * convert transaction json
     * @param txJson transaction json
     * @return transaction model, null if there is no json
     */
    public static TransactionModel convertTransactionJson(JSONObject txJson) {
        if (txJson == null) {
            return null;
        }
        JSONObject tx = txJson.containsKey("transaction") ? txJson.getJSONObject("transaction") : txJson;
        TransactionModel transactionModel = new TransactionModel();
        transactionModel.fromJson(tx);
        if (txJson.containsKey("blockNumber")) {
            transactionModel.setBlockNumber(txJson.getBigInteger("blockNumber"));
        }
        if (txJson.containsKey("index")) {
            transactionModel.setTxIndex(txJson.getIntValue("index"));
        }
        return transactionModel;
    }

    /**
     * convert receipt json in the form of ReceiptDecoration
     * @param receiptJson receipt json
     * @return receipt model, null if there is no json
     */
    public static ReceiptModel convertReceiptJson(JSONObject receiptJson) {
        return receiptJson == null ? null : convertReceiptDecoration(receiptJson.toJavaObject(ReceiptDecoration.class));
    }

    /**
     * convert account json
     * @param accountJson account json
     * @return account model, null if there is no json
     */
    public static AccountModel convertAccountJson(JSONObject accountJson) {
        return accountJson == null ? null : new AccountModel().fromJson(accountJson);
    }

    /**
     * convert a receipt answered by baas rest to a transaction response
     * @param receiptDecoration receipt
     * @return transaction response holding the receipt
     */
    public static TransactionResponse convertReceipt(ReceiptDecoration receiptDecoration) {
        TransactionResponse txResponse = new TransactionResponse();
        txResponse.setReceiptModel(convertReceiptDecoration(receiptDecoration));
        return txResponse;
    }

    private static ReceiptModel convertReceiptDecoration(ReceiptDecoration receiptDecoration) {
        if (receiptDecoration == null) {
            return null;
        }
        ReceiptModel receipt = new ReceiptModel()
                .setResult(receiptDecoration.getResult())
                .setGasUsed(receiptDecoration.getGasUsed())
                .setOutput(decodeHex(receiptDecoration.getOutput()))
                .setTxIndex(receiptDecoration.getIndex());
        if (receiptDecoration.getBlockNumber() != null) {
            receipt.setBlockNumber(receiptDecoration.getBlockNumber());
        }
        if (StringUtils.isNotEmpty(receiptDecoration.getHash())) {
            receipt.setTxHash(new Hash(receiptDecoration.getHash()));
        }
        List<LogModel> logs = new ArrayList<>();
        if (receiptDecoration.getLogs() != null) {
            for (ReceiptDecoration.Log log : receiptDecoration.getLogs()) {
                logs.add(new LogModel()
                        .setFrom(StringUtils.isEmpty(log.getFrom()) ? null : new Identity(log.getFrom()))
                        .setTo(StringUtils.isEmpty(log.getTo()) ? null : new Identity(log.getTo()))
                        .setTopics(log.getTopics() == null ? new ArrayList<String>() : new ArrayList<>(log.getTopics()))
                        .setLogData(decodeHex(log.getLogData())));
            }
        }
        receipt.setLogs(logs);
        return receipt;
    }

    private static byte[] decodeHex(String hex) {
        return StringUtils.isEmpty(hex) ? new byte[0] : Hex.decode(hex);
    }
}
