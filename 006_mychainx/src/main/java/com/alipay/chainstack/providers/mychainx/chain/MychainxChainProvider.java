/*
 * Adapts the Chainstack IBaseChainClient interface to one MychainClient. Request models go through
 * MychainxConverter into SDK messages, and SDK responses come back through ChainstackConverter as
 * Chainstack models. The constructor builds the client environment from the ClientOption, startUp
 * passes it to client.init and shutdown closes the client, so every query and send here goes
 * through the client that startUp set up. Every overload that takes a subnet id runs the id
 * through convertChainId, does not use the result, and delegates to the overload without it.
 * Lookups of one block, transaction, receipt, account or contract give null on an unsuccessful
 * response, while the latest-block queries, the related-transaction queries and all transaction
 * sends throw MychainxProviderException.
 */
package com.alipay.chainstack.providers.mychainx.chain;

import com.alipay.chainstack.jbcc.mychainx.domain.blockchain.IBaseChainClient;
import com.alipay.chainstack.jbcc.mychainx.model.account.AccountModel;
import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.chainstack.jbcc.mychainx.model.account.NamedIdentity;
import com.alipay.chainstack.jbcc.mychainx.model.acl.ContractACL;
import com.alipay.chainstack.jbcc.mychainx.model.block.BlockHeaderModel;
import com.alipay.chainstack.jbcc.mychainx.model.block.BlockModel;
import com.alipay.chainstack.jbcc.mychainx.model.contract.ContractModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ConfidentialReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.AccountCreateRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.AccountFreezeRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.AccountUnfreezeRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.BaseTxRequestModel;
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
import com.alipay.chainstack.providers.mychainx.chain.model.TransactionRequest;
import com.alipay.chainstack.providers.mychainx.converter.ChainstackConverter;
import com.alipay.chainstack.providers.mychainx.converter.MychainxConverter;
import com.alipay.chainstack.providers.mychainx.exception.MychainxProviderException;
import com.alipay.chainstack.providers.mychainx.exception.error.ErrorCode;
import com.alipay.chainstack.providers.mychainx.option.ClientOption;
import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.block.Block;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.message.query.QueryAccountResponse;
import com.alipay.mychain.sdk.message.query.QueryBlockResponse;
import com.alipay.mychain.sdk.message.query.QueryContractResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionReceiptResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionResponse;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * IBaseChainClient over a direct connection to a Mychain node, through the Mychain SDK client.
 */
public class MychainxChainProvider implements IBaseChainClient {

    /**
     * After construction this is used only to supply default envelope seal keys to
     * confidentialRequest.
     */
    private final ClientOption option;

    /**
     * Converted once in the constructor, so a bad option fails when the provider is built rather
     * than in startUp.
     */
    private final ClientEnv env;

    /**
     * Each provider has its own SDK client, and getDelegateClient hands out this same instance
     * rather than a copy.
     */
    private final MychainClient client = new MychainClient();

    /**
     * A null option gives CHAIN_CONFIG_EMPTY. Any RuntimeException from building the environment
     * is wrapped as CHAIN_CONFIG_INVALID, keeping its message and the original exception as cause.
     */
    public MychainxChainProvider(ClientOption option) {
        if (option == null) {
            throw new MychainxProviderException(ErrorCode.CHAIN_CONFIG_EMPTY);
        }
        this.option = option;
        try {
            this.env = MychainxConverter.convertClientEnv(option);
        } catch (RuntimeException e) {
            throw new MychainxProviderException(ErrorCode.CHAIN_CONFIG_INVALID, e.getMessage(), e);
        }
    }

    /**
     * Returns what client.init reports for the environment built in the constructor; the provider
     * itself does not record whether it started.
     */
    @Override
    public boolean startUp() {
        return client.init(env);
    }

    /**
     * Always returns true; no outcome of the SDK shutDown call is looked at.
     */
    @Override
    public boolean shutdown() {
        client.shutDown();
        return true;
    }

    /**
     * The height is the number of the latest block header, so a failed header query throws here
     * instead of returning a height.
     */
    @Override
    public BigInteger queryBlockHeight() {
        return queryLastBlockHeader().getNumber();
    }

    @Override
    public BigInteger queryBlockHeight(String subnetId) {
        // The converted chain id is not used, and the query below goes to the same connected chain
        // as the overload without a subnet.
        MychainxConverter.convertChainId(subnetId);
        return queryBlockHeight();
    }

    @Override
    public BlockModel queryLastBlock() {
        // check throws on a failed query, so unlike queryBlockByHash this never returns a null
        // block for an unsuccessful response.
        return ChainstackConverter.convertBlock(
                check(client.getQueryService().queryLastBlock(), "query last block").getBlock());
    }

    @Override
    public BlockModel queryLastBlock(String subnetId) {
        MychainxConverter.convertChainId(subnetId);
        return queryLastBlock();
    }

    @Override
    public BlockHeaderModel queryLastBlockHeader() {
        return ChainstackConverter.convertBlockHeader(
                check(client.getQueryService().queryLastBlockHeader(), "query last block header").getBlockHeader());
    }

    @Override
    public BlockHeaderModel queryLastBlockHeader(String subnetId) {
        MychainxConverter.convertChainId(subnetId);
        return queryLastBlockHeader();
    }

    @Override
    public BlockModel queryBlockByHash(Hash hash) {
        return ChainstackConverter.convertBlock(block(client.getQueryService().queryBlock(hash)));
    }

    @Override
    public BlockModel queryBlockByHash(String subnetId, Hash hash) {
        MychainxConverter.convertChainId(subnetId);
        return queryBlockByHash(hash);
    }

    @Override
    public BlockModel queryBlockByNumber(BigInteger blockNumber) {
        return ChainstackConverter.convertBlock(block(client.getQueryService().queryBlock(blockNumber)));
    }

    @Override
    public BlockModel queryBlockByNumber(String subnetId, BigInteger blockNumber) {
        MychainxConverter.convertChainId(subnetId);
        return queryBlockByNumber(blockNumber);
    }

    @Override
    public BlockHeaderModel queryBlockHeaderByNumber(BigInteger blockNumber) {
        Block block = block(client.getQueryService().queryBlock(blockNumber));
        // Guards against the null that block() gives for a failed lookup before the header is read
        // from it.
        return block == null ? null : ChainstackConverter.convertBlockHeader(block.getBlockHeader());
    }

    @Override
    public BlockHeaderModel queryBlockHeaderByNumber(String subnetId, BigInteger blockNumber) {
        MychainxConverter.convertChainId(subnetId);
        return queryBlockHeaderByNumber(blockNumber);
    }

    @Override
    public BlockHeaderModel queryBlockHeaderByHash(Hash blockHash) {
        Block block = block(client.getQueryService().queryBlock(blockHash));
        return block == null ? null : ChainstackConverter.convertBlockHeader(block.getBlockHeader());
    }

    @Override
    public BlockHeaderModel queryBlockHeaderByHash(String subnetId, Hash blockHash) {
        MychainxConverter.convertChainId(subnetId);
        return queryBlockHeaderByHash(blockHash);
    }

    @Override
    public TransactionModel queryTransaction(Hash transactionHash) {
        QueryTransactionResponse resp = client.getQueryService().queryTransaction(transactionHash);
        // Any unsuccessful response gives null, and its error code is not kept.
        return resp.isSuccess() ? ChainstackConverter.convertTransaction(resp) : null;
    }

    @Override
    public TransactionModel queryTransaction(String subnetId, Hash transactionHash) {
        MychainxConverter.convertChainId(subnetId);
        return queryTransaction(transactionHash);
    }

    /**
     * Sends one query per hash in list order, so the results line up with the input by index. For
     * example, [h1, h2] where the lookup of h2 fails gives [tx1, null]. An empty list gives an
     * empty list.
     */
    @Override
    public List<TransactionModel> queryTransactionList(List<Hash> transactionHashList) {
        List<TransactionModel> transactions = new ArrayList<>(transactionHashList.size());
        for (Hash hash : transactionHashList) {
            transactions.add(queryTransaction(hash));
        }
        return transactions;
    }

    @Override
    public List<TransactionModel> queryTransactionList(String subnetId, List<Hash> transactionHashList) {
        MychainxConverter.convertChainId(subnetId);
        return queryTransactionList(transactionHashList);
    }

    @Override
    public ReceiptModel queryReceipt(Hash transactionHash) {
        QueryTransactionReceiptResponse resp = client.getQueryService().queryTransactionReceipt(transactionHash);
        // Follows the same null-on-failure rule as queryTransaction, and the asked hash is passed
        // into the converted receipt.
        return resp.isSuccess() ? ChainstackConverter.convertReceipt(transactionHash, resp) : null;
    }

    @Override
    public ReceiptModel queryReceipt(String subnetId, Hash transactionHash) {
        MychainxConverter.convertChainId(subnetId);
        return queryReceipt(transactionHash);
    }

    @Override
    public AccountModel queryAccount(Identity accountId) {
        // The Chainstack identity is converted to the SDK form before the query; an unsuccessful
        // response gives null.
        QueryAccountResponse resp = client.getQueryService().queryAccount(MychainxConverter.convertIdentity(accountId));
        return resp.isSuccess() ? ChainstackConverter.convertAccount(resp.getAccount()) : null;
    }

    @Override
    public AccountModel queryAccount(String subnetId, Identity accountId) {
        MychainxConverter.convertChainId(subnetId);
        return queryAccount(accountId);
    }

    @Override
    public ContractModel queryContract(Identity contractId) {
        QueryContractResponse resp = client.getQueryService().queryContract(MychainxConverter.convertIdentity(contractId));
        return resp.isSuccess() ? ChainstackConverter.convertContract(resp.getContract()) : null;
    }

    @Override
    public ContractModel queryContract(String subnetId, Identity contractId) {
        MychainxConverter.convertChainId(subnetId);
        return queryContract(contractId);
    }

    /**
     * Counts by fetching the whole related list, with limit Long.MAX_VALUE and order 0, and taking
     * its size. The cost therefore grows with the number of related transactions, and a failed
     * query throws rather than giving 0.
     */
    @Override
    public long queryRelatedTransactionListSize(Identity accountId, long condition) {
        return queryRelatedTransactionList(accountId, condition, Long.MAX_VALUE, 0).size();
    }

    @Override
    public long queryRelatedTransactionListSize(String subnetId, Identity accountId, long condition) {
        MychainxConverter.convertChainId(subnetId);
        return queryRelatedTransactionListSize(accountId, condition);
    }

    @Override
    public List<TransactionModel> queryRelatedTransactionList(Identity accountId, long condition, long limit, long order) {
        // condition, limit and order are passed to the SDK unchanged. The response is checked, so
        // a failure throws with the text "query related transactions failed: ...".
        return ChainstackConverter.convertTransactionList(check(client.getQueryService().queryRelatedTransactionList(
                MychainxConverter.convertIdentity(accountId), condition, limit, order), "query related transactions")
                .getTransactionList());
    }

    @Override
    public List<TransactionModel> queryRelatedTransactionList(String subnetId, Identity accountId, long condition,
                                                              long limit, long order) {
        MychainxConverter.convertChainId(subnetId);
        return queryRelatedTransactionList(accountId, condition, limit, order);
    }

    /**
     * Deploy, update, call, ACL set, freeze, unfreeze and both deposit methods are thin wrappers
     * over send(BaseTxRequestModel). They return its receipt even when the result is non-zero;
     * only an unsuccessful response throws.
     */
    @Override
    public ReceiptModel deployContract(ContractDeployRequestModel contractDeployRequestModel) {
        return send(contractDeployRequestModel);
    }

    @Override
    public ReceiptModel updateContract(ContractUpdateRequestModel contractUpdateRequestModel) {
        return send(contractUpdateRequestModel);
    }

    @Override
    public ReceiptModel callContract(ContractCallRequestModel contractCallRequestModel) {
        return send(contractCallRequestModel);
    }

    @Override
    public ReceiptModel setContractACL(DataContractSetACLRequestModel dataContractSetAclRequestModel) {
        return send(dataContractSetAclRequestModel);
    }

    /**
     * A non-zero receipt result throws INTERNAL_ERROR. Otherwise the output must hold at least one
     * byte for each contract asked.
     */
    @Override
    public DataContractGetACLResponseModel getContractACL(DataContractGetACLRequestModel dataContractGetAclRequestModel) {
        ReceiptModel receipt = send(dataContractGetAclRequestModel);
        if (receipt.getResult() != 0) {
            throw new MychainxProviderException(ErrorCode.INTERNAL_ERROR,
                    String.format("get contract acl failed, result %d", receipt.getResult()));
        }
        // one acl byte per asked contract, in the order asked
        List<Identity> contracts = dataContractGetAclRequestModel.getContracts();
        List<ContractACL> acls = new ArrayList<>(contracts.size());
        // For example, contracts [A, B] with output bytes [x, y] give an ACL built from x for A
        // and one built from y for B. Any bytes past the contract count are ignored.
        for (int i = 0; i < contracts.size(); i++) {
            acls.add(ContractACL.fromACLByte(receipt.getOutput()[i]).setContract(contracts.get(i)));
        }
        return new DataContractGetACLResponseModel().setContractACLs(acls);
    }

    @Override
    public NamedIdentity createAccount(AccountCreateRequestModel accountCreateRequestModel) {
        ReceiptModel receipt = send(accountCreateRequestModel);
        // Returns the requested account name as a NamedIdentity when the result is 0, and null for
        // any other result; an unsuccessful response has already thrown inside send.
        return receipt.getResult() == 0 ? new NamedIdentity(accountCreateRequestModel.getAccountName()) : null;
    }

    @Override
    public ReceiptModel freezeAccount(AccountFreezeRequestModel accountFreezeRequestModel) {
        return send(accountFreezeRequestModel);
    }

    @Override
    public ReceiptModel unfreezeAccount(AccountUnfreezeRequestModel accountUnfreezeRequestModel) {
        return send(accountUnfreezeRequestModel);
    }

    @Override
    public ReceiptModel depositData(DepositDataRequestModel depositDataRequestModel) {
        return send(depositDataRequestModel);
    }

    @Override
    public ReceiptModel relatedDepositData(RelatedDepositDataRequestModel relatedDepositDataRequestModel) {
        return send(relatedDepositDataRequestModel);
    }

    @Override
    public ReceiptModel confidentialRequest(ConfidentialRequestModel confidentialRequestModel) {
        // When the request's seal keys are null or empty, they are replaced by the configured
        // ones. This writes into the caller's request object, which keeps those keys afterwards.
        if (confidentialRequestModel.getEnvelopeSealKeys() == null
                || confidentialRequestModel.getEnvelopeSealKeys().isEmpty()) {
            confidentialRequestModel.setEnvelopeSealKeys(option.getEnvelopeSealKeys());
        }
        TransactionReceiptResponse resp = client.getConfidentialService().confidentialRequest(
                MychainxConverter.convertConfidentialRequest(confidentialRequestModel));
        check(resp, "confidential request");
        // The response is checked first, so a failure never reaches the conversion. The receipt is
        // keyed by the hash of the inner request transaction and wrapped as a
        // ConfidentialReceiptModel.
        return new ConfidentialReceiptModel(ChainstackConverter.convertReceiptResponse(
                confidentialRequestModel.getRequestTransaction().getHash(), resp).getReceiptModel());
    }

    @Override
    public TransactionResponse sendTransaction(TransactionModel transactionModel) {
        return send(transactionModel, false, null);
    }

    /**
     * Shares send with sendTransaction but sets the local flag. A null block number here means
     * request.setLocal() is called without a block.
     */
    @Override
    public TransactionResponse sendLocalTransaction(TransactionModel transactionModel, BigInteger blockNumber) {
        return send(transactionModel, true, blockNumber);
    }

    @Override
    public MychainClient getDelegateClient() {
        return client;
    }

    /**
     * Unpacks the transaction, the local flag and the block number from the request model, and
     * keeps only the receipt part of the response.
     */
    private ReceiptModel send(BaseTxRequestModel request) {
        return send(request.getTxObject(), request.isLocalCall(), request.getBlockNumber()).getReceiptModel();
    }

    private TransactionResponse send(TransactionModel tx, boolean local, BigInteger blockNumber) {
        // A local call always uses MSG_TYPE_TX_REQ_LOCAL; otherwise the message type follows the
        // transaction type.
        TransactionRequest request = new TransactionRequest(local
                ? MessageType.MSG_TYPE_TX_REQ_LOCAL : MychainxConverter.convertMessageType(tx.getTxType()));
        // The block number only matters when local is true; for a normal send, any block number
        // given is ignored.
        if (local) {
            if (blockNumber == null) {
                request.setLocal();
            } else {
                request.setLocal(blockNumber);
            }
        }
        request.setTransaction(MychainxConverter.convertTransaction(tx));
        // The group id is read from the converted transaction, which is why this line has to
        // follow setTransaction.
        request.setGroupId(request.getTransaction().getGroupId());
        TransactionReceiptResponse resp = client.getTransactionService().sendTransaction(request);
        // A failed send throws with text of the form "<tx type> transaction failed: <error code>
        // <exception message>".
        check(resp, tx.getTxType() + " transaction");
        // The receipt is keyed by the hash from the Chainstack transaction model.
        return ChainstackConverter.convertReceiptResponse(tx.getHash(), resp);
    }

    /**
     * Shared by the block lookups: an unsuccessful response becomes null.
     */
    private static Block block(QueryBlockResponse resp) {
        return resp.isSuccess() ? resp.getBlock() : null;
    }

    /**
     * Returns its argument with the type it was given, so a call can check a response and read
     * from it in one expression. The message joins the action, the SDK error code and the
     * exception message.
     */
    private static <T extends Response> T check(T resp, String what) {
        if (!resp.isSuccess()) {
            throw new MychainxProviderException(ErrorCode.INTERNAL_ERROR,
                    String.format("%s failed: %s %s", what, resp.getErrorCode(), resp.getExceptionMessage()));
        }
        return resp;
    }
}
