/*
 * Block body made of transaction models, receipt models and a raw consensus-proof byte array,
 * which it serializes to and from RLP and JSON. Each transaction and receipt encodes and decodes
 * itself, and this class only places the results in order. In RLP the body is a three-item list:
 * transaction list, receipt list, then the proof element. The read and write methods rely on those
 * positions. In JSON the keys are transaction_list, receipt_list and consensus_proof, with the
 * proof as hex text.
 */
package com.alipay.chainstack.jbcc.mychainx.model.block;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.chainstack.jbcc.mychainx.model.IMychainObject;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.encoders.Hex;

/**
 * @Description: BlockBodyModel
 *
 */
public class BlockBodyModel implements IMychainObject<BlockBodyModel> {

    private List<TransactionModel> transactionList;

    private List<ReceiptModel> receiptList;

    private byte[] consensusProof;

    public List<TransactionModel> getTransactionList() {
        return transactionList;
    }

    public BlockBodyModel setTransactionList(List<TransactionModel> transactionList) {
        this.transactionList = transactionList;
        return this;
    }

    public List<ReceiptModel> getReceiptList() {
        return receiptList;
    }

    public BlockBodyModel setReceiptList(List<ReceiptModel> receiptList) {
        this.receiptList = receiptList;
        return this;
    }

    public byte[] getConsensusProof() {
        return consensusProof;
    }

    public BlockBodyModel setConsensusProof(byte[] consensusProof) {
        this.consensusProof = consensusProof;
        return this;
    }

    /**
     * Both lists must be non-null here, since iterating a null list throws NullPointerException.
     * toJson accepts null lists instead.
     */
    @Override
    public byte[] toRlp() {
        List<byte[]> txData = new ArrayList<>();
        for (TransactionModel item : transactionList) {
            txData.add(item.toRlp());
        }

        List<byte[]> receiptData = new ArrayList<>();
        for (ReceiptModel item : receiptList) {
            receiptData.add(item.toRlp());
        }

        // The order transactions, receipts, proof must match the indexes 0, 1 and 2 that fromRlp
        // reads.
        return Rlp.encodeList(Rlp.encodeList(txData), Rlp.encodeList(receiptData),
               Rlp.encodeElement(consensusProof));
    }

    /**
     * Fresh lists replace any earlier content. A slot that holds the wrong RLP kind fails the cast
     * with ClassCastException.
     */
    @Override
    public BlockBodyModel fromRlp(RlpList list) {
        this.transactionList = new ArrayList<>();
        RlpList txList = (RlpList) list.get(0);
        for (RlpElement element : txList) {
            TransactionModel item = new TransactionModel();
            item.fromRlp((RlpList) element);
            this.transactionList.add(item);
        }

        this.receiptList = new ArrayList<>();
        // This local receiptList shadows the field, so the field is reached only through
        // this.receiptList below.
        RlpList receiptList = (RlpList) list.get(1);
        for (RlpElement element : receiptList) {
            ReceiptModel item = new ReceiptModel();
            item.fromRlp((RlpList) element);
            this.receiptList.add(item);
        }

        // The proof is taken as the element's raw data bytes, the counterpart of Rlp.encodeElement
        // in toRlp.
        consensusProof = ((RlpElement) list.get(2)).getRlpData();
        return this;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        JSONArray txArray = new JSONArray();
        // A null list is written as an empty JSON array. A toJson then fromJson round trip
        // therefore turns null into an empty list, never back into null.
        if (transactionList != null) {
            for (TransactionModel item : transactionList) {
                JSONObject object = item.toJson();
                txArray.add(object);
            }
        }

        JSONArray receiptArray = new JSONArray();
        if (receiptList != null) {
            for (ReceiptModel item : receiptList) {
                JSONObject object = item.toJson();
                receiptArray.add(object);
            }
        }

        jsonObject.put("transaction_list", txArray);
        jsonObject.put("receipt_list", receiptArray);
        jsonObject.put("consensus_proof", ByteUtils.toHexString(consensusProof));
        return jsonObject;
    }

    @Override
    public BlockBodyModel fromJson(JSONObject jsonObject) {

        // If either key is absent, the matching list stays empty rather than null, so toRlp can
        // still iterate it afterwards.
        transactionList = new ArrayList<>();
        JSONArray txArray = jsonObject.getJSONArray("transaction_list");
        if (txArray != null) {
            for (Object o : txArray) {
                TransactionModel object = new TransactionModel();
                // Each array entry must be a JSON object, otherwise the cast throws
                // ClassCastException.
                object.fromJson((JSONObject) o);
                transactionList.add(object);
            }
        }

        receiptList = new ArrayList<>();
        JSONArray receiptArray = jsonObject.getJSONArray("receipt_list");
        if (receiptArray != null) {
            for (Object o : receiptArray) {
                ReceiptModel object = new ReceiptModel();
                object.fromJson((JSONObject) o);
                receiptList.add(object);
            }
        }

        consensusProof = ByteUtils.hexStringToBytes(jsonObject.getString("consensus_proof"));
        return this;
    }

    @Override
    public String toString() {
        // A null proof prints as null instead of going through the hex encoder.
        return "BlockBodyModel{" + "transactionList=" + transactionList + ", receiptList="
               + receiptList + ", consensusProof="
               + (consensusProof == null ? null : Hex.toHexString(consensusProof)) + '}';
    }
}
