/*
 * Groups the contract-call transactions of one block, and their receipts, by the method name read
 * from each transaction's data. It can optionally keep only calls to a given set of contract ids.
 * The constructor normalizes the filter ids and then runs processBlock, which uses isSkip and
 * getTransactionMethod to fill transactionMap and receiptMap. Subclasses build requests and
 * responses from these maps.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.parser;

import com.alipay.chainstack.jbcc.mychainx.model.bizview.BizViewLog;
import com.alipay.chainstack.jbcc.mychainx.model.block.BlockModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.BaseBAORequest;
import com.alipay.chainstack.jbcc.mychainx.model.response.BaseBAOResponse;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.mychain.sdk.vm.WASMOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Hex;

public abstract class BaseBlockParser {

    protected BlockModel     blockModel;
    /**
     * Both maps share their keys, and for each key the k-th receipt belongs to the k-th
     * transaction, because processBlock appends the two together.
     */
    protected Map<String, List<TransactionModel>> transactionMap = new HashMap<>();
    protected Map<String, List<ReceiptModel>>     receiptMap     = new HashMap<>();
    /**
     * Holds normalized ids, which are trimmed, have no 0x or 0X prefix and are lower case; an
     * empty set means no contract filter.
     */
    protected Set<String>                         contractIds    = new HashSet<>();

    protected BaseBlockParser() {
    }

    /**
     * parseBlock
     *
     * @param blockModel   block model
     */
    public BaseBlockParser(BlockModel blockModel) {
        this(blockModel, null);
    }

    /**
     * processBlock runs inside this constructor, so overrides of it, isSkip or
     * getTransactionMethod execute before any subclass field initializer or constructor body.
     */
    public BaseBlockParser(BlockModel blockModel, Set<String> contractFilterIds) {
        this.blockModel = blockModel;

        if (contractFilterIds != null) {
            // Filled before processBlock is called, because isSkip reads this set.
            this.contractIds.addAll(contractFilterIds.stream().map(this::parseContractId).collect(Collectors.toSet()));
        }

        /*
            transaction map & receipt map
         */
        processBlock(blockModel);
    }

    /**
     * get all requests
     */
    public abstract List<BaseBAORequest> getAllRequests();

    /**
     * get all responses
     */
    public abstract List<BaseBAOResponse> getAllResponses();

    /**
     * get biz views
     */
    public List<BizViewLog> getBizViews() {
        return new ArrayList<>();
    }

    /**
     * Process block: groups the transactions and receipts by called method.
     *
     * @param blockModel block model
     */
    protected void processBlock(BlockModel blockModel) {
        for (int i = 0; i < blockModel.getBlockBody().getTransactionList().size(); i++) {
            TransactionModel transaction = blockModel.getBlockBody().getTransactionList().get(i);
            // Receipts are matched to transactions by position, so the receipt list must be at
            // least as long as the transaction list or get throws IndexOutOfBoundsException.
            ReceiptModel     receipt     = blockModel.getBlockBody().getReceiptList().get(i);

            if (isSkip(transaction)) {
                continue;
            }

            String method = getTransactionMethod(transaction);

            // A null or empty method drops the transaction from both maps, and a data decode
            // failure counts as null.
            if (!StringUtils.isEmpty(method)) {
                transactionMap.computeIfAbsent(method, m -> new ArrayList<>());
                transactionMap.get(method).add(transaction);
                receiptMap.computeIfAbsent(method, m -> new ArrayList<>());
                receiptMap.get(method).add(receipt);
            }
        }
    }

    protected String getTransactionMethod(TransactionModel transactionModel) {
        try {
            // Any exception while hex-encoding the data or reading the string yields null instead
            // of propagating.
            WASMOutput output = new WASMOutput(Hex.toHexString(transactionModel.getData()));
            return output.getString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Example: " 0xAB12 " is trimmed to "0xAB12", loses its prefix and becomes "ab12"; a null id
     * throws RuntimeException.
     */
    protected String parseContractId(String contractId) {
        if (contractId == null) {
            throw new RuntimeException("contract id cannot be null");
        }

        contractId = contractId.trim();

        if (contractId.startsWith("0X") || contractId.startsWith("0x")) {
            return contractId.substring(2).toLowerCase();
        }

        return contractId.toLowerCase();
    }

    protected boolean isSkip(TransactionModel transaction) {
        // A transaction is kept only if it is non-null and is a contract call. When a filter is
        // set, it also needs a non-null recipient whose lower-cased hex string is in contractIds.
        return transaction == null
                || (contractIds.size() > 0 && (transaction.getTo() == null || !contractIds.contains(transaction.getTo().hexStrValue().toLowerCase())))
                || !TransactionType.TX_CALL_CONTRACT.equals(transaction.getTxType());
    }

    protected boolean hasRequest(String method) {
        return transactionMap.containsKey(method);
    }
}
