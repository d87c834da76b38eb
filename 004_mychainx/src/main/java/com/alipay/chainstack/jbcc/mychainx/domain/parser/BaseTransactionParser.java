/*
 * Base for parsers that turn a single transaction, its receipt or both into a request object and a
 * response object; subclasses supply both conversions. Either model may be left null, depending on
 * which constructor is used.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.parser;

import com.alipay.chainstack.jbcc.mychainx.model.bizview.BizViewLog;
import com.alipay.chainstack.jbcc.mychainx.model.log.ContractLog;
import com.alipay.chainstack.jbcc.mychainx.model.log.LogModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.BaseBAORequest;
import com.alipay.chainstack.jbcc.mychainx.model.response.BaseBAOResponse;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTransactionParser {
    protected TransactionModel transactionModel;
    protected ReceiptModel     receiptModel;

    protected BaseTransactionParser() {
    }

    public BaseTransactionParser(ReceiptModel receiptModel) {
        this.receiptModel = receiptModel;
    }

    public BaseTransactionParser(TransactionModel transactionModel) {
        this.transactionModel = transactionModel;
    }

    public BaseTransactionParser(TransactionModel transactionModel , ReceiptModel receiptModel) {
        this.transactionModel = transactionModel;
        this.receiptModel = receiptModel;
    }

    public abstract BaseBAORequest parseRequest();
    public abstract BaseBAOResponse parseResponse();

    public List<BizViewLog> getBizViews() {
        return new ArrayList<>();
    }

    /**
     * Decodes each receipt log with ContractLog.decodeFromLogEntry and keeps only the non-null
     * results, so logs that fail to decode are dropped. It requires receiptModel to be set: after
     * the transaction-only constructor it is null, and the loop throws NullPointerException.
     */
    public List<ContractLog> getContractLogs() {
        List<ContractLog> logs =new ArrayList<>();
        for (LogModel logModel : receiptModel.getLogs()) {
            ContractLog log = ContractLog.decodeFromLogEntry(logModel);
            if(null != log){
                logs.add(log);
            }
        }
        return logs;
    }

}
