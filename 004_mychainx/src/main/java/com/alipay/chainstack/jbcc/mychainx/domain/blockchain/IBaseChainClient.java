/*
 * Declares the basic operations a chain client offers on top of BlockChainClient. The reads cover
 * blocks, headers, transactions, receipts, accounts and contracts. The writes deploy, update and
 * call contracts, manage accounts and their ACLs, deposit data, and submit raw transactions. Each
 * query method comes in a pair, one without and one with a leading subnetId, so a caller can name
 * a subnet explicitly. Most writes take a single request model and return a ReceiptModel; the
 * exceptions are getContractACL, createAccount and the two send methods.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.blockchain;

import com.alipay.chainstack.commons.jbcc.commons.client.BlockChainClient;
import com.alipay.chainstack.jbcc.mychainx.model.account.AccountModel;
import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.chainstack.jbcc.mychainx.model.account.NamedIdentity;
import com.alipay.chainstack.jbcc.mychainx.model.block.BlockHeaderModel;
import com.alipay.chainstack.jbcc.mychainx.model.block.BlockModel;
import com.alipay.chainstack.jbcc.mychainx.model.contract.ContractModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.AccountCreateRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.AccountFreezeRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.AccountUnfreezeRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.ConfidentialRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.ContractCallRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.ContractDeployRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.ContractUpdateRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.DataContractGetACLRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.DataContractSetACLRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.DepositDataRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.RelatedDepositDataRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.response.DataContractGetACLResponseModel;
import com.alipay.chainstack.jbcc.mychainx.model.response.TransactionResponse;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.mychain.sdk.crypto.hash.Hash;

import java.math.BigInteger;
import java.util.List;

/**
 * interface for blockchain client which defines basic apis.
 */
public interface IBaseChainClient extends BlockChainClient {

    /**
     * Reports the outcome of starting the client as a boolean.
     */
    boolean startUp();

    /**
     * The height is a BigInteger, so block numbers here and in queryBlockByNumber are not bounded
     * by the range of a long.
     */
    BigInteger queryBlockHeight();

    /**
     * Subnet-scoped variant; every query below follows the same pattern of an overload that takes
     * subnetId as its first argument.
     */
    BigInteger queryBlockHeight(String subnetId);

    BlockModel queryLastBlock();

    BlockModel queryLastBlock(String subnetId);

    BlockHeaderModel queryLastBlockHeader();

    BlockHeaderModel queryLastBlockHeader(String subnetId);

    BlockModel queryBlockByHash(Hash hash);

    BlockModel queryBlockByHash(String subnetId, Hash hash);

    BlockModel queryBlockByNumber(BigInteger blockNumber);

    BlockModel queryBlockByNumber(String subnetId, BigInteger blockNumber);

    BlockHeaderModel queryBlockHeaderByNumber(BigInteger blockNumber);

    BlockHeaderModel queryBlockHeaderByNumber(String subnetId, BigInteger blockNumber);

    BlockHeaderModel queryBlockHeaderByHash(Hash blockHash);

    BlockHeaderModel queryBlockHeaderByHash(String subnetId, Hash blockHash);

    TransactionModel queryTransaction(Hash transactionHash);

    TransactionModel queryTransaction(String subnetId, Hash transactionHash);

    /**
     * Fetches several transactions in one call, mapping a list of hashes to a list of models.
     */
    List<TransactionModel> queryTransactionList(List<Hash> transactionHashList);

    List<TransactionModel> queryTransactionList(String subnetId, List<Hash> transactionHashList);

    ReceiptModel queryReceipt(Hash transactionHash);

    ReceiptModel queryReceipt(String subnetId, Hash transactionHash);

    AccountModel queryAccount(Identity accountId);

    AccountModel queryAccount(String subnetId, Identity accountId);

    ContractModel queryContract(Identity contractId);

    ContractModel queryContract(String subnetId, Identity contractId);

    /**
     * Counts the transactions related to an account; the condition is a plain long whose meaning
     * is left to the implementation.
     */
    long queryRelatedTransactionListSize(Identity accountId, long condition);

    long queryRelatedTransactionListSize(String subnetId, Identity accountId, long condition);

    /**
     * Takes the same account and condition as queryRelatedTransactionListSize, plus limit and
     * order as plain longs, and returns the matching transactions as a list.
     */
    List<TransactionModel> queryRelatedTransactionList(Identity accountId, long condition, long limit, long order);

    List<TransactionModel> queryRelatedTransactionList(String subnetId, Identity accountId, long condition, long limit, long order);

    /**
     * Write operations take no subnetId argument; any subnet choice travels inside the request
     * model, as ConfidentialContract does by calling setSubnetId.
     */
    ReceiptModel deployContract(ContractDeployRequestModel contractDeployRequestModel);

    ReceiptModel updateContract(ContractUpdateRequestModel contractUpdateRequestModel);

    ReceiptModel callContract(ContractCallRequestModel contractCallRequestModel);

    ReceiptModel setContractACL(DataContractSetACLRequestModel dataContractSetAclRequestModel);

    DataContractGetACLResponseModel getContractACL(DataContractGetACLRequestModel dataContractGetAclRequestModel);

    NamedIdentity createAccount(AccountCreateRequestModel accountCreateRequestModel);

    ReceiptModel freezeAccount(AccountFreezeRequestModel accountFreezeRequestModel);

    ReceiptModel unfreezeAccount(AccountUnfreezeRequestModel accountUnfreezeRequestModel);

    ReceiptModel depositData(DepositDataRequestModel depositDataRequestModel);

    ReceiptModel relatedDepositData(RelatedDepositDataRequestModel relatedDepositDataRequestModel);

    /**
     * ConfidentialContract sends every deploy, update and call through this method, passing the
     * ordinary request together with its encryption key.
     */
    ReceiptModel confidentialRequest(ConfidentialRequestModel confidentialRequestModel);

    /**
     * Submits a transaction that is already built and returns a TransactionResponse rather than a
     * receipt.
     */
    TransactionResponse sendTransaction(TransactionModel transactionModel);

    /**
     * Same as sendTransaction but also takes a block number for the local execution.
     */
    TransactionResponse sendLocalTransaction(TransactionModel transactionModel, BigInteger blockNumber);

    /**
     * Exposes the delegate client typed as Object, so callers must cast it to the concrete type
     * they expect.
     */
    Object getDelegateClient();
}
