/*
 * Gathers, by transaction hash, the transaction, its receipt and its enclosing block through the
 * test chain's client into one TestResult. The plain-hash form queries the default chain, while
 * the subnet form first turns the subnet id into a chain id. The request form picks between them
 * using the subnet from the request context or the one fixed on this collector.
 */
package com.alipay.chainstack.ittest.mychain.collector;

import com.alipay.chainstack.commons.utils.StringUtils;
import com.alipay.chainstack.ittest.mychain.chain.TestBlockChain;
import com.alipay.chainstack.jbcc.mychainx.model.block.BlockModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.BaseBAORequest;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.util.SubnetIdUtils;
import com.alipay.mychain.sdk.crypto.hash.Hash;

/**
 * Test result collector
 *
 */
public class TestResultCollector {

    protected final TestBlockChain blockChain;
    /**
     * Fallback subnet for collect(BaseBAORequest) when the request has none; stays null with the
     * one-argument constructor.
     */
    protected       String         subnetId;

    public TestResultCollector(TestBlockChain blockChain) {
        this.blockChain = blockChain;
    }

    public TestResultCollector(TestBlockChain blockChain, String subnetId) {
        this.blockChain = blockChain;
        this.subnetId = subnetId;
    }

    /**
     * The transaction must be queried first, because its block number selects the block; a null
     * transaction would throw here.
     */
    public TestResult collect(Hash txHash) {
        TransactionModel transactionModel = blockChain.getClient().queryTransaction(txHash);
        ReceiptModel receiptModel = blockChain.getClient().queryReceipt(txHash);
        BlockModel blockModel = blockChain.getClient().queryBlockByNumber(transactionModel.getBlockNumber());

        return new TestResult().setReceiptModel(receiptModel)
                .setTransactionModel(transactionModel).setBlockModel(blockModel);
    }


    /**
     * The subnet id is turned into a chain id for each of the three queries, so all three hit the
     * same chain.
     */
    public TestResult collect(Hash txHash, String subnetId) {
        TransactionModel transactionModel =
                blockChain.getClient().queryTransaction(SubnetIdUtils.getChainIdBySubnetId(subnetId), txHash);
        ReceiptModel receiptModel =
                blockChain.getClient().queryReceipt(SubnetIdUtils.getChainIdBySubnetId(subnetId), txHash);
        BlockModel blockModel = blockChain.getClient().queryBlockByNumber(SubnetIdUtils.getChainIdBySubnetId(subnetId),
                transactionModel.getBlockNumber());

        return new TestResult().setReceiptModel(receiptModel)
                .setTransactionModel(transactionModel).setBlockModel(blockModel);
    }

    /**
     * Uses the default chain only when both subnets are empty; otherwise the request's subnet
     * wins. For example, with an empty request subnet and a collector subnet of "s1", the query
     * goes to the chain for "s1".
     */
    public TestResult collect(BaseBAORequest request) {
        return (StringUtils.isEmpty(request.getReqContext().getSubnetId()) && StringUtils.isEmpty(this.subnetId)) ?
                collect(request.getReqContext().getTxHash()) :
                collect(request.getReqContext().getTxHash(), StringUtils.isEmpty(request.getReqContext().getSubnetId()) ?
                            this.subnetId : request.getReqContext().getSubnetId());
    }
}
