/*
 * Base class for contract business access objects: processTransaction completes the request
 * context, builds the transaction, and hands the request to the contract.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.bao;

import com.alipay.chainstack.commons.utils.StringUtils;
import com.alipay.chainstack.jbcc.mychainx.domain.contract.Contract;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.BaseBAORequest;
import com.alipay.chainstack.jbcc.mychainx.model.request.RequestContext;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.util.ContractParameterUtil;

/**
 * 合约业务访问对象(BAO)的基类: 生成的BAO通过它把请求发给所绑定的合约
 */
public abstract class BaseBAO {

    /**
     * 所绑定的合约
     */
    protected Contract contract;

    public BaseBAO() {
    }

    public BaseBAO(Contract contract) {
        this.contract = contract;
    }

    /**
     * 构造并签名请求的交易, 记下交易hash, 再由合约发送
     *
     * @param request BAO请求
     * @return 交易回执
     */
    protected ReceiptModel processTransaction(BaseBAORequest request) {
        RequestContext reqContext = request.getReqContext();
        // The contract bound to the BAO takes precedence over any contract already in the request
        // context.
        if (contract != null) {
            reqContext.setContract(contract);
        }
        if (reqContext.getContract() == null) {
            throw new RuntimeException("no contract set for bao request");
        }
        // The subnet defaults to the contract's only when the request did not set one.
        if (reqContext.getSubnetId() == null) {
            reqContext.setSubnetId(reqContext.getContract().getSubnetId());
        }
        // A method signature is derived from the parameters only when none was given and
        // parameters exist.
        if (StringUtils.isEmpty(reqContext.getMethodSig()) && request.getParameters() != null) {
            reqContext.setMethodSig(ContractParameterUtil.getMethodSignature(request.getParameters()));
        }
        // The transaction is built first so that its hash is stored in the context before the
        // contract sends the request.
        TransactionModel tx = request.buildTransaction(reqContext.isLocalCall());
        reqContext.setTxHash(tx.getHash());
        return reqContext.getContract().processCall(request);
    }
}
