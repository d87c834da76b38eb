/*
 * Runs each contract call through the parent class, then prints a readable summary of the
 * resulting receipt to standard output and returns that receipt unchanged. Concrete test classes
 * get this printing simply by extending this class. printContractLog is used for the log section
 * of that summary and can also be called on any receipt directly.
 */
package com.alipay.chainstack.ittest.mychain.base;

import com.alipay.chainstack.jbcc.mychainx.domain.bao.BaseBAO;
import com.alipay.chainstack.jbcc.mychainx.domain.contract.Contract;
import com.alipay.chainstack.jbcc.mychainx.model.log.ContractLog;
import com.alipay.chainstack.jbcc.mychainx.model.log.LogModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.BaseBAORequest;
import com.alipay.chainstack.jbcc.mychainx.model.response.BaseBAOResponse;

/**
 * custom test bao, support custom logic when call contract
 *
 */
public abstract class BaseTestBAO extends BaseBAO {

    public BaseTestBAO() {
        super();
    }

    public BaseTestBAO(Contract contract) {
        super(contract);
    }

    /**
     * override processTransaction, add log printing because junit does not support log printing
     */
    @Override
    protected ReceiptModel processTransaction(BaseBAORequest request) {
        // The parent runs the call first, so every printed value comes from the real receipt; if
        // it throws, nothing is printed.
        ReceiptModel receiptModel = super.processTransaction(request);
        System.out.println("====== call contract ======");
        System.out.printf("contract id : %s\n", request.getReqContext().getContract().getId());
        System.out.printf("tx hash : %s\n", receiptModel.getTxHash());
        System.out.printf("block number : %s\n", receiptModel.getBlockNumber());
        System.out.printf("tx index : %s\n", receiptModel.getTxIndex());
        System.out.printf("is local call : %s\n", request.getReqContext().isLocalCall());
        if (request.getReqContext().isLocalCall()) {
            // A local call with no block number is shown as "latest".
            System.out.printf("local call block number : %s\n",request.getReqContext().getBlockNumber() == null ?
                    "latest" : request.getReqContext().getBlockNumber());
        }
        System.out.printf("method : %s\n", request.getReqContext().getMethodSig());
        // A result of 0 counts as success; any other value prints an error message decoded from
        // the receipt output.
        System.out.printf("is success : %s\n", receiptModel.getResult() == 0L);
        if (receiptModel.getResult() != 0L) {
            System.out.printf("error message : %s\n\n", BaseBAOResponse.decodeErrorMsg(receiptModel.getOutput()));
        } else {
            System.out.println();
        }
        System.out.println("contract logger :");
        printContractLog(receiptModel);
        System.out.println("====== call contract end ======\n");
        return receiptModel;
    }

    public void printContractLog(ReceiptModel receiptModel) {
        for (LogModel logModel : receiptModel.getLogs()) {
            // Entries that do not decode to a contract log come back null and are skipped, so only
            // contract logger lines are printed.
            ContractLog log = ContractLog.decodeFromLogEntry(logModel);
            if (null != log) {
                System.out.println("[" + log.getLevelName() + "]" + " " + log.getMsg());
            }
        }
    }

}
