/*
 * Adapts the generic chain client interface to a BaaS REST service reached through one RestClient.
 * Queries send a Method tag through chainCall and turn the JSON data of the response into models
 * with the converters. Deploy, update, call and deposit first build and RLP-encode a mychain sdk
 * transaction in buildTxRequest. The signed payload goes out as JSON through internalProcessTx,
 * which then fetches the receipt unless the call is local; async contract calls and deposits go
 * instead to order-id based services. Constructors wire the client, its retry template and three
 * helper services, and may register a default account in the shared AccountManager bound to this
 * provider. None of the chainId overloads reaches the service, and several other operations throw
 * as unimplemented.
 */
package com.alipay.chainstack.providers.baasrest.chain;

import com.alipay.chainstack.commons.utils.JsonUtils;
import com.alipay.chainstack.commons.utils.ReflectionUtil;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Account;
import com.alipay.chainstack.jbcc.mychainx.domain.account.AccountManager;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Signer;
import com.alipay.chainstack.jbcc.mychainx.domain.blockchain.IBaseChainClient;
import com.alipay.chainstack.jbcc.mychainx.domain.key.Key;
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
import com.alipay.chainstack.jbcc.mychainx.util.KeyUtils;
import com.alipay.chainstack.providers.baasrest.converter.BaaSRestConverter;
import com.alipay.chainstack.providers.baasrest.converter.BaaSRestMethodConverter;
import com.alipay.chainstack.providers.mychainx.converter.ChainstackConverter;
import com.alipay.chainstack.providers.baasrest.converter.MychainxConverter;
import com.alipay.chainstack.providers.baasrest.model.TransactionRequest;
import com.alipay.chainstack.providers.baasrest.option.ClientOption;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.query.QueryContractResponse;
import com.antfinancial.mychain.baas.tool.restclient.RestClient;
import com.antfinancial.mychain.baas.tool.restclient.RestClientProperties;
import com.antfinancial.mychain.baas.tool.restclient.chain.CallContractService;
import com.antfinancial.mychain.baas.tool.restclient.chain.DepositService;
import com.antfinancial.mychain.baas.tool.restclient.chain.QueryService;
import com.antfinancial.mychain.baas.tool.restclient.chain.impl.AsyncContractServiceImpl;
import com.antfinancial.mychain.baas.tool.restclient.chain.impl.AsyncDepositServiceImp;
import com.antfinancial.mychain.baas.tool.restclient.chain.impl.QueryServiceImpl;
import com.antfinancial.mychain.baas.tool.restclient.model.CallContractRequestWithSignature;
import com.antfinancial.mychain.baas.tool.restclient.model.ClientParam;
import com.antfinancial.mychain.baas.tool.restclient.model.CreateAccountWithPublicKeyRequest;
import com.antfinancial.mychain.baas.tool.restclient.model.DeployContractWithSignature;
import com.antfinancial.mychain.baas.tool.restclient.model.DepositWithSignature;
import com.antfinancial.mychain.baas.tool.restclient.model.Method;
import com.antfinancial.mychain.baas.tool.restclient.model.UpdateContractRequest;
import com.antfinancial.mychain.baas.tool.restclient.response.BaseResp;
import com.antfinancial.mychain.baas.tool.restclient.utils.RestClientUtils;
import com.antfinancial.mychain.rest.model.ReceiptDecoration;
import com.antfinancial.mychain.rest.v2.request.ApplicationReqInfo;

import java.math.BigInteger;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.client.RestTemplate;

/**
 * Chain client implementation for baas rest
 */
public class BaaSRestChainProvider implements IBaseChainClient {

    /**
     * The single client every request goes through. Both constructors set its retryTemplate, and
     * initServices hands this same instance to all three helper services, so they share its retry
     * and token state.
     */
    private final RestClient restClient;

    /**
     * Helper services created by initServices over restClient. queryService serves queryContract
     * only. They are not final because they are assigned inside initServices rather than directly
     * in the constructors.
     */
    private QueryService queryService;
    /**
     * Used only for async contract calls keyed by an order id, in
     * internalProcessReliableContractCall.
     */
    private CallContractService contractService;
    /**
     * Used only for async deposits keyed by an order id, in internalProcessReliableDeposit.
     */
    private DepositService depositService;

    /**
     * Supplies the bizid for receipt queries and for both reliable services. In the RestClient
     * constructor it is the client's own properties; in the ClientOption constructor it is built
     * from the options and also shapes the RestTemplate.
     */
    private final RestClientProperties restClientProperties;

    /**
     * wraps an existing rest client and uses its own rest client properties
     * @param restClient rest client to delegate to
     */
    public BaaSRestChainProvider(RestClient restClient) {
        this.restClient = restClient;
        // Properties are taken from the given client, so retry settings and bizid match the ones
        // it was built with.
        this.restClientProperties = restClient.getRestClientProperties();
        // The retry template is assigned on the caller's instance itself, so the passed-in client
        // is changed for every other holder of it as well.
        this.restClient.retryTemplate = RestClientUtils.createRetryTemplate(restClientProperties);
        initServices(restClient);

        // A default account is set up only when an account name is configured. The key location is
        // resolved on the classpath by prefixing "classpath:", so a configured key "user.key"
        // loads "classpath:user.key". Unlike the other constructor, a failure from loadKey here is
        // not wrapped.
        if (!StringUtils.isEmpty(restClientProperties.getDefaultAccount())) {
            Key key = KeyUtils.loadKey("classpath:" + restClientProperties.getDefaultAccountKey(), restClientProperties.getDefaultAccountPwd());
            Account account = new Account();
            account.setName(restClientProperties.getDefaultAccount());
            account.setClient(this);
            // The signer holds exactly one key, the loaded default key.
            account.setSigner(new Signer(new Key[]{key}));
            // Registration goes into the process-wide AccountManager singleton, and the account's
            // client is this provider, so signing through that account later routes transactions
            // here.
            AccountManager.getInstance().addAccount(account);
        }
    }

    /**
     * recreate rest client properties, create rest client
     * @param clientOption mychainx client option
     */
    public BaaSRestChainProvider(ClientOption clientOption) {
        // Properties are derived once from the options, and the same object configures both the
        // RestTemplate and the client, so timeouts and bizid stay consistent.
        this.restClientProperties = clientOption.toRestClientConfig();
        RestTemplate restTemplate = RestClientUtils.createRestTemplate(restClientProperties);
        // Everything from client construction to default-account registration sits in one try, so
        // any failure, including key loading, surfaces as one RuntimeException carrying the
        // original cause.
        try {
            this.restClient = new RestClient(restTemplate, restClientProperties);
            this.restClient.retryTemplate = RestClientUtils.createRetryTemplate(restClientProperties);
            initServices(restClient);

            if (!StringUtils.isEmpty(clientOption.getDefaultAccount())) {
                // Here the key path is used exactly as given, without the classpath prefix the
                // other constructor adds.
                Key key = KeyUtils.loadKey(clientOption.getDefaultAccountKeyPath(), clientOption.getDefaultAccountKeyPassword());
                Account account = new Account();
                account.setName(clientOption.getDefaultAccount());
                account.setClient(this);
                account.setSigner(new Signer(new Key[]{key}));
                AccountManager.getInstance().addAccount(account);
            }
        } catch (Exception e) {
            throw new RuntimeException("failed to instantiate baas rest client instance", e);
        }
    }

    /**
     * Nothing is released on shutdown; it returns true unconditionally.
     */
    @Override
    public boolean shutdown() {
        return true;
    }

    @Override
    public boolean startUp() {
        try {
            // init performs the handshake with the service; startUp must succeed before requests
            // that need the token.
            this.restClient.init();
            // it is a little hacky to check whether handshake was successful
            if (ReflectionUtil.getProperty(this.restClient, "restToken") == null) {
                // This throw is caught just below and wrapped again, so callers see "failed to
                // init rest client" with the handshake message as its cause. The method returns
                // true only when no exception occurred.
                throw new RuntimeException("baas rest client handshake fail");
            }
        } catch (Exception e) {
            throw new RuntimeException("failed to init rest client", e);
        }
        return true;
    }

    @Override
    public BigInteger queryBlockHeight() {
        // Costs one REST round trip: the height is read from the header of the last block.
        return queryLastBlockHeader().getNumber();
    }

    @Override
    public BigInteger queryBlockHeight(String chainId) {
        return null;
    }

    @Override
    public BlockModel queryLastBlock() {
        // Two separate requests: one for the height and one for the body at that height, so the
        // result is the block at the height read, even if newer blocks land in between.
        BigInteger blockHeight = queryBlockHeight();
        return queryBlockByNumber(blockHeight);
    }

    @Override
    public BlockModel queryLastBlock(String chainId) {
        return null;
    }

    @Override
    public BlockHeaderModel queryLastBlockHeader() {
        // With no hash and no request data, internalProcessRequest throws on any unsuccessful
        // code, so resp is always a success here.
        BaseResp resp = internalProcessRequest(Method.QUERYLASTBLOCK);
        BlockModel blockModel = BaaSRestConverter.convertBlockJson(JsonUtils.parseObject(resp.getData()));
        // Either a null model or a model without a header means the data could not be decoded, and
        // both are reported the same way.
        if (blockModel == null || blockModel.getBlockHeader() == null) {
            throw new RuntimeException("unable to decode block header response data");
        }
        return blockModel.getBlockHeader();
    }

    @Override
    public BlockHeaderModel queryLastBlockHeader(String chainId) {
        throw new RuntimeException("currently baas rest client does not support subnet access");
    }

    @Override
    public BlockModel queryBlockByHash(Hash blockHash) {
        throw new RuntimeException("interface unimplemented for baas rest client");
    }

    @Override
    public BlockModel queryBlockByHash(String chainId, Hash blockHash) {
        throw new RuntimeException("currently baas rest client does not support subnet access");
    }

    @Override
    public BlockModel queryBlockByNumber(BigInteger blockNum) {
        // The height is sent as a decimal string in the request data slot, e.g. 42 becomes "42".
        // The body is parsed by BlockModel.fromJson directly, not by BaaSRestConverter as the
        // header queries are.
        BaseResp resp = internalProcessRequest(blockNum.toString(), Method.QUERYBLOCKBODY);
        return new BlockModel().fromJson(JsonUtils.parseObject(resp.getData()));
    }

    @Override
    public BlockModel queryBlockByNumber(String chainId, BigInteger blockNum) {
        throw new RuntimeException("currently baas rest client does not support subnet access");
    }

    @Override
    public BlockHeaderModel queryBlockHeaderByNumber(BigInteger blockNum) {
        // Uses QUERYBLOCK rather than QUERYBLOCKBODY, and decodes with the same converter and null
        // checks as queryLastBlockHeader.
        BaseResp resp = internalProcessRequest(blockNum.toString(), Method.QUERYBLOCK);
        BlockModel blockModel = BaaSRestConverter.convertBlockJson(JsonUtils.parseObject(resp.getData()));
        if (blockModel == null || blockModel.getBlockHeader() == null) {
            throw new RuntimeException("unable to decode block header response data");
        }
        return blockModel.getBlockHeader();
    }

    @Override
    public BlockHeaderModel queryBlockHeaderByNumber(String chainId, BigInteger blockNum) {
        return null;
    }

    @Override
    public BlockHeaderModel queryBlockHeaderByHash(Hash blockHash) {
        throw new RuntimeException("interface unimplemented for baas rest client");
    }

    @Override
    public BlockHeaderModel queryBlockHeaderByHash(String chainId, Hash blockHash) {
        throw new RuntimeException("currently baas rest client does not support subnet access");
    }

    @Override
    public TransactionModel queryTransaction(Hash transactionHash) {
        // The hash goes in the hash slot as a hex string and the request data is empty; decoding
        // is left to the converter.
        BaseResp resp = internalProcessRequest(transactionHash.hexStrValue(), "", Method.QUERYTRANSACTIONFROMBLOCKCHAIN);
        return BaaSRestConverter.convertTransactionJson(JsonUtils.parseObject(resp.getData()));
    }

    @Override
    public TransactionModel queryTransaction(String chainId, Hash transactionHash) {
        throw new RuntimeException("currently baas rest client does not support subnet access");
    }

    @Override
    public List<TransactionModel> queryTransactionList(List<Hash> transactionHashes) {
        throw new RuntimeException("interface unimplemented for baas rest client");
    }

    @Override
    public List<TransactionModel> queryTransactionList(String chainId, List<Hash> transactionHashes) {
        throw new RuntimeException("currently baas rest client does not support subnet access");
    }

    @Override
    public ReceiptModel queryReceipt(Hash transactionHash) {
        // Same request shape as queryTransaction, with only the method changed.
        BaseResp resp = internalProcessRequest(transactionHash.hexStrValue(), "", Method.QUERYRECEIPT);
        return BaaSRestConverter.convertReceiptJson(JsonUtils.parseObject(resp.getData()));
    }

    @Override
    public ReceiptModel queryReceipt(String chainId, Hash transactionHash) {
        throw new RuntimeException("currently baas rest client does not support subnet access");
    }

    @Override
    public AccountModel queryAccount(Identity id) {
        // Only name-based identities are supported, because the rest client builds the account
        // query from a name.
        if (!(id instanceof NamedIdentity)) {
            throw new RuntimeException("id needs to be NamedIdentity");
        }
        NamedIdentity idWithName = (NamedIdentity) id;
        // createQueryAccountParam supplies the hash and sign data. chainCall is used directly
        // instead of internalProcessRequest because that helper throws on an unsuccessful
        // response, while here such a response becomes null.
        ClientParam clientParam = restClient.createQueryAccountParam(idWithName.getName());
        BaseResp resp;
        try {
            resp = this.restClient.chainCall(clientParam.getHash(), clientParam.getSignData(), Method.QUERYACCOUNT);
        } catch (Exception e) {
            throw new RuntimeException("failed to send request to baas rest", e);
        }
        // Any unsuccessful code yields null, not only an unknown account; transport failures still
        // throw above.
        if (!resp.isSuccess()) {
            // unknown account: callers expect null
            return null;
        }
        return BaaSRestConverter.convertAccountJson(JsonUtils.parseObject(resp.getData()));
    }

    @Override
    public AccountModel queryAccount(String chainId, Identity id) {
        throw new RuntimeException("currently baas rest client does not support subnet access");
    }

    @Override
    public ContractModel queryContract(Identity id) {
        if (!(id instanceof NamedIdentity)) {
            throw new RuntimeException("id needs to be NamedIdentity");
        }
        NamedIdentity idWithName = (NamedIdentity) id;
        try {
            // The contract query goes through queryService rather than chainCall, and its mychain
            // sdk response is converted with ChainstackConverter.
            QueryContractResponse response = this.queryService.queryContract(idWithName.getName());
            if (!response.isSuccess()) {
                // Thrown inside the try, so the catch below wraps it again; callers see the outer
                // message, with code and error in the cause.
                throw new RuntimeException(String.format("failed to get contract info, code: %s, error: %s", response.getErrorCode(), response.getExceptionMessage()));
            }
            return ChainstackConverter.convertContract(response.getContract());
        } catch (Exception e) {
            throw new RuntimeException("failed to get contract info from baas rest", e);
        }
    }

    @Override
    public ContractModel queryContract(String chainId, Identity id) {
        throw new RuntimeException("currently baas rest client does not support subnet access");
    }

    @Override
    public long queryRelatedTransactionListSize(Identity id, long deposit) {
        throw new RuntimeException("interface unimplemented for baas rest client");
    }

    @Override
    public long queryRelatedTransactionListSize(String chainId, Identity id, long deposit) {
        throw new RuntimeException("currently baas rest client does not support subnet access");
    }

    @Override
    public List<TransactionModel> queryRelatedTransactionList(Identity id, long deposit, long pageNum, long pageSize) {
        throw new RuntimeException("interface unimplemented for baas rest client");
    }

    @Override
    public List<TransactionModel> queryRelatedTransactionList(String chainId, Identity id, long deposit, long pageNum, long pageSize) {
        throw new RuntimeException("currently baas rest client does not support subnet access");
    }

    @Override
    public ReceiptModel deployContract(ContractDeployRequestModel deploy) {
        // buildTxRequest picks the message type and converts the model. The hash used everywhere
        // below is the hex hash of that converted transaction, so hash and RLP payload describe
        // the same transaction.
        TransactionRequest txRequest = this.buildTxRequest(deploy);
        Transaction tx = txRequest.getTransaction();
        String txHash = txRequest.getTransaction().getHash().hexStrValue();
        DeployContractWithSignature deployContractWithSignature = new DeployContractWithSignature();
        deployContractWithSignature.setDeployContractRaw(txRequest.toRlp());
        deployContractWithSignature.setHash(txHash);
        deployContractWithSignature.setVmTypeEnum(deploy.getVmType());
        deployContractWithSignature.setTimestamp(tx.getTimestamp());
        // Gas comes from the request model, while the timestamp comes from the converted
        // transaction.
        deployContractWithSignature.setGas(deploy.getGas());

        // ClientParam pairs the tx hash with the JSON of the deploy payload as its sign data;
        // internalProcessTx sends exactly these two values.
        ClientParam clientParam = new ClientParam();
        clientParam.setHash(txHash);
        clientParam.setSignData(JsonUtils.toJSONString(deployContractWithSignature));

        // The async flag is passed through unchanged, so an async deploy is rejected by
        // internalProcessTx.
        TransactionResponse txResponse = internalProcessTx(clientParam, tx.getTxType(), deploy.isAsyncCall(), deploy.isLocalCall());

        return txResponse.getReceiptModel();
    }

    @Override
    public ReceiptModel updateContract(ContractUpdateRequestModel update) {
        TransactionRequest txRequest = this.buildTxRequest(update);
        Transaction tx = txRequest.getTransaction();
        String txHash = txRequest.getTransaction().getHash().hexStrValue();
        // The contract code is sent Base64-encoded alongside the RLP. The contract name is the hex
        // string of the target identity, and the VM type goes by its enum name.
        UpdateContractRequest updateContractRequest = UpdateContractRequest.builder()
                .updateContractRaw(txRequest.toRlp())
                .contractCode(Base64.encodeBase64String(update.getCode()))
                .contractName(update.getTo().hexStrValue())
                .gas(update.getGas())
                .vmType(update.getVmType().name())
                .build();

        ClientParam clientParam = new ClientParam();
        clientParam.setHash(txHash);
        clientParam.setSignData(JsonUtils.toJSONString(updateContractRequest));

        // As with deploy, an async update request is rejected in internalProcessTx.
        TransactionResponse txResponse = internalProcessTx(clientParam, tx.getTxType(), update.isAsyncCall(), update.isLocalCall());

        return txResponse.getReceiptModel();
    }

    @Override
    public ReceiptModel callContract(ContractCallRequestModel contractCallRequest) {
        TransactionRequest txRequest = this.buildTxRequest(contractCallRequest);
        Transaction tx = txRequest.getTransaction();
        String txHash = txRequest.getTransaction().getHash().hexStrValue();
        CallContractRequestWithSignature callContractRequestWithSignature = new CallContractRequestWithSignature();
        callContractRequestWithSignature.setCallContractRaw(txRequest.toRlp());
        // The local flag and the block number travel in the payload, in addition to being encoded
        // into the RLP request by buildTxRequest.
        callContractRequestWithSignature.setIsLocalTransaction(contractCallRequest.isLocalCall());
        callContractRequestWithSignature.setBlockNumber(contractCallRequest.getBlockNumber());
        callContractRequestWithSignature.setHash(txHash);
        callContractRequestWithSignature.setVmTypeEnum(contractCallRequest.getVmType());
        callContractRequestWithSignature.setTimestamp(tx.getTimestamp());
        callContractRequestWithSignature.setGas(contractCallRequest.getGas());

        // Async calls send only the raw RLP bytes, with the request's biz id as order id, to the
        // reliable service; the JSON payload and ClientParam are not used. A blank biz id throws.
        if (contractCallRequest.isAsyncCall()) {
            return this.internalProcessReliableContractCall(contractCallRequest.getBizId(), callContractRequestWithSignature.getCallContractRaw()).getReceiptModel();
        }

        ClientParam clientParam = new ClientParam();
        clientParam.setHash(txHash);
        clientParam.setSignData(JsonUtils.toJSONString(callContractRequestWithSignature));

        // The async case has already returned, so false is passed explicitly.
        TransactionResponse txResponse = internalProcessTx(clientParam, tx.getTxType(), false, contractCallRequest.isLocalCall());

        return txResponse.getReceiptModel();
    }

    @Override
    public ReceiptModel setContractACL(DataContractSetACLRequestModel setACLRequest) {
        throw new RuntimeException("interface unimplemented for baas rest client");
    }

    @Override
    public DataContractGetACLResponseModel getContractACL(DataContractGetACLRequestModel getACLRequest) {
        throw new RuntimeException("interface unimplemented for baas rest client");
    }

    @Override
    public NamedIdentity createAccount(AccountCreateRequestModel accountCreateRequest) {
        // The service creates accounts by name, so a missing or empty name is refused before any
        // request is sent.
        if (StringUtils.isEmpty(accountCreateRequest.getAccountName())) {
            throw new RuntimeException("baas rest create account requires account name");
        }
        // At least one auth key is required because its public key becomes the account key.
        if (accountCreateRequest.getAuthKeys() == null || accountCreateRequest.getAuthKeys().isEmpty()) {
            throw new RuntimeException("account create auth keys cannot be empty");
        }
        // Only the first key from the keySet iterator is used; with several keys, which one is
        // taken depends on the map's iteration order. The encoded public key is sent as lowercase
        // hex.
        String reqString = JsonUtils.toJSONString(CreateAccountWithPublicKeyRequest.builder()
                .baccount(accountCreateRequest.getAccountName())
                .publicKey(Hex.encodeHexString(accountCreateRequest.getAuthKeys().keySet().iterator().next().getPubkeyEncoded()))
                .build());
        // Sent with an empty hash; an unsuccessful code throws, and the response data is ignored.
        internalProcessRequest("", reqString, Method.CREATEACCOUNT);
        // The identity is built from the requested name, without querying the new account.
        return new NamedIdentity(accountCreateRequest.getAccountName());
    }

    @Override
    public ReceiptModel freezeAccount(AccountFreezeRequestModel freezeRequest) {
        throw new RuntimeException("interface unimplemented for baas rest client");
    }

    @Override
    public ReceiptModel unfreezeAccount(AccountUnfreezeRequestModel unfreezeRequest) {
        throw new RuntimeException("interface unimplemented for baas rest client");
    }

    /**
     * shortcut to send an async request to baas rest client for executing request in txRaw field
     * @param orderId order id of the async request, must not be blank
     * @param txRaw rlp encoded tx
     * @return response of the tx
     */
    protected TransactionResponse internalProcessReliableContractCall(String orderId, byte[] txRaw) {
        // A blank order id, including null, is rejected before anything is sent.
        if (StringUtils.isBlank(orderId)) {
            throw new RuntimeException("order id cannot be blank");
        }
        // The order id is the only field set on the request info.
        ApplicationReqInfo reqInfo = ApplicationReqInfo.builder().orderId(orderId).build();
        ReceiptDecoration receiptDecoration;

        try {
            // The bizid comes from the configuration, not from the request; the order id passed in
            // is the request's own biz id.
            receiptDecoration = this.contractService.wasmContractTx(this.restClientProperties.getBizid(),
                    txRaw, reqInfo);
        } catch (Exception e) {
            // The whole raw transaction is hex-encoded into the message, so the failing request
            // can be inspected.
            throw new RuntimeException(String.format("failed to send request to baas rest, request: %s", Hex.encodeHexString(txRaw)), e);
        }

        // The receipt decoration from the service is turned directly into a TransactionResponse,
        // with no further receipt query.
        return BaaSRestConverter.convertReceipt(receiptDecoration);
    }

    /**
     * shortcut to send an async request to baas rest client for executing request in txRaw field
     * @param orderId order id of the async request, must not be blank
     * @param txRaw rlp encoded tx
     * @return response of the tx
     */
    protected TransactionResponse internalProcessReliableDeposit(String orderId, byte[] txRaw) {
        // Same order-id rule and flow as internalProcessReliableContractCall, only through the
        // deposit service.
        if (StringUtils.isBlank(orderId)) {
            throw new RuntimeException("order id cannot be blank");
        }
        ApplicationReqInfo reqInfo = ApplicationReqInfo.builder().orderId(orderId).build();
        ReceiptDecoration receiptDecoration;

        try {
            receiptDecoration = this.depositService.depositTx(this.restClientProperties.getBizid(),
                    txRaw, reqInfo);
        } catch (Exception e) {
            throw new RuntimeException(String.format("failed to send request to baas rest, request: %s", Hex.encodeHexString(txRaw)), e);
        }

        return BaaSRestConverter.convertReceipt(receiptDecoration);
    }

    /**
     * shortcut to call baas rest in 2 steps, where first executes the request in sign data field
     * and second queries the receipt of the tx by tx hash.
     * @param clientParam request parameters
     * @param txType transaction type
     * @param isAsync whether tx is an async call, which is rejected
     * @param localCall whether the call is a local call
     * @return response holding the receipt of the tx
     */
    protected TransactionResponse internalProcessTx(ClientParam clientParam, TransactionType txType, boolean isAsync, boolean localCall) {
        // Async requests are refused here; callContract and depositData handle async themselves
        // and always pass false.
        if (isAsync) {
            throw new RuntimeException("currently this interface does not support async call yet");
        }
        BaseResp baseResp;

        try {
            // The REST method is chosen from the transaction type, so deploy, update, call and
            // deposit share this one sending path.
            baseResp = this.restClient.chainCall(clientParam.getHash(), clientParam.getSignData(), BaaSRestMethodConverter.getMethodFromTxType(txType));
        } catch (Exception e) {
            throw new RuntimeException(String.format("failed to send request to baas rest, request: %s", clientParam.getSignData()), e);
        }

        // The submission must succeed before a receipt is requested; the failure message uses the
        // response data as error text.
        if (!baseResp.isSuccess()) {
            throw new RuntimeException(String.format("call to send tx to baas rest, request: %s, code: %s, error: %s", clientParam.getSignData(),
                    baseResp.getCode(), baseResp.getData()));
        }

        // When the call is not local, a second request fetches the receipt by bizid and tx hash,
        // so one call costs two round trips.
        try {
            // query receipt; a local call is not on chain: its answer holds the receipt
            baseResp = localCall ? baseResp : this.restClient.multipleQueryReceipt(this.restClientProperties.getBizid(), clientParam.getHash());
        } catch (Exception e) {
            throw new RuntimeException(String.format("failed to get receipt of tx %s", clientParam.getHash()), e);
        }

        if (!baseResp.isSuccess()) {
            throw new RuntimeException(String.format("failed to get receipt of tx %s, code: %s, error: %s", clientParam.getHash(),
                    baseResp.getCode(), baseResp.getData()));
        }

        // The receipt's hash is then overwritten with the locally computed one, so the returned
        // receipt always carries the hash that was sent.
        ReceiptModel receipt = BaaSRestConverter.convertReceiptJson(JsonUtils.parseObject(baseResp.getData()));
        receipt.setTxHash(new Hash(clientParam.getHash()));
        TransactionResponse txResponse = new TransactionResponse();
        txResponse.setReceiptModel(receipt);
        return txResponse;
    }

    @Override
    public ReceiptModel depositData(DepositDataRequestModel depositData) {
        // Built the same way as a deploy: the raw bytes are the RLP of the full request, and the
        // hash is that of the converted transaction.
        TransactionRequest txRequest = this.buildTxRequest(depositData);
        Transaction tx = txRequest.getTransaction();
        String txHash = txRequest.getTransaction().getHash().hexStrValue();
        DepositWithSignature depositWithSignature = new DepositWithSignature();
        depositWithSignature.setDepositRaw(txRequest.toRlp());
        depositWithSignature.setHash(txHash);
        depositWithSignature.setTimestamp(tx.getTimestamp());

        // Async deposits send only the raw bytes, keyed by the request's biz id as order id, and
        // skip the JSON payload.
        if (depositData.isAsyncCall()) {
            return this.internalProcessReliableDeposit(depositData.getBizId(), depositWithSignature.getDepositRaw()).getReceiptModel();
        }

        ClientParam clientParam = new ClientParam();
        clientParam.setHash(txHash);
        clientParam.setSignData(JsonUtils.toJSONString(depositWithSignature));

        // false is passed because the async case has already returned above.
        TransactionResponse txResponse = internalProcessTx(clientParam, tx.getTxType(), false, depositData.isLocalCall());

        return txResponse.getReceiptModel();
    }

    @Override
    public ReceiptModel relatedDepositData(RelatedDepositDataRequestModel relatedDepositData) {
        throw new RuntimeException("interface unimplemented for baas rest client");
    }

    @Override
    public ReceiptModel confidentialRequest(ConfidentialRequestModel confidentialRequest) {
        throw new RuntimeException("interface unimplemented for baas rest client");
    }

    @Override
    public TransactionResponse sendTransaction(TransactionModel transaction) {
        throw new RuntimeException("interface unimplemented for baas rest client");
    }

    @Override
    public TransactionResponse sendLocalTransaction(TransactionModel transaction, BigInteger blockNumber) {
        throw new RuntimeException("interface unimplemented for baas rest client");
    }

    @Override
    public RestClient getDelegateClient() {
        // Returns the very instance this provider uses, so changes made through it affect this
        // provider too.
        return this.restClient;
    }

    protected BaseResp internalProcessRequest(Method method) {
        // Delegates with empty request data; the next overload then adds an empty hash.
        return internalProcessRequest("", method);
    }

    /**
     * shortcut to call baas rest if no hash value is required for the request
     * @param requestStr json encoded string that will be passed to baas rest
     * @param method request method
     * @return response from baas rest
     */
    protected BaseResp internalProcessRequest(String requestStr, Method method) {
        // An empty hash is passed through to the three-argument form.
        return internalProcessRequest("", requestStr, method);
    }

    /**
     * shortcut to call baas rest, wrapping any exception and throwing on an unsuccessful response
     * @param hash hash of the request
     * @param requestStr json encoded string that will be passed to baas rest
     * @param method request method
     * @return response from baas rest
     */
    protected BaseResp internalProcessRequest(String hash, String requestStr, Method method) {
        // Shared path for plain requests: any exception from chainCall, and any unsuccessful code,
        // each become a RuntimeException. queryAccount and internalProcessTx call chainCall
        // themselves so they can treat failures differently.
        BaseResp baseResp;
        try {
            baseResp = this.restClient.chainCall(hash, requestStr, method);
        } catch (Exception e) {
            throw new RuntimeException("failed to send request to baas rest", e);
        }
        if (!baseResp.isSuccess()) {
            throw new RuntimeException(String.format("call to baas rest failed, code: %s, error: %s",
                    baseResp.getCode(), baseResp.getData()));
        }
        return baseResp;
    }

    /**
     * build mychain sdk defined tx request for baas rest client
     * @param txRequest mychainx tx request interface
     * @return mychain sdk defined TransactionRequest
     */
    protected TransactionRequest buildTxRequest(BaseTxRequestModel txRequest) {
        // The hash and RLP built here are what the callers sign and send, so both come from this
        // single conversion.
        TransactionModel tx = txRequest.getTxObject();

        TransactionRequest transactionRequest;
        // Local calls always use the local request type, whatever the tx type. Without a block
        // number, setLocal takes no argument; otherwise the call is pinned to that block.
        if(txRequest.isLocalCall()) {
            transactionRequest = new TransactionRequest(MessageType.MSG_TYPE_TX_REQ_LOCAL);
            if(txRequest.getBlockNumber() == null) {
                transactionRequest.setLocal();
            } else {
                transactionRequest.setLocal(txRequest.getBlockNumber());
            }
        } else {
            // For non-local calls, the message type follows the tx type through MychainxConverter.
            transactionRequest = new TransactionRequest(MychainxConverter.convertMessageType(tx.getTxType()));
        }
        // The transaction is attached after the message type and local settings are fixed.
        transactionRequest.setTransaction(MychainxConverter.convertTransaction(tx));
        // set group id
        if (StringUtils.isNotEmpty(txRequest.getSubnetId())) {
            transactionRequest.setGroupId(tx.getGroupId());
        }

        return transactionRequest;
    }

    /**
     * initialize services from rest client
     * @param restClient rest client the services delegate to
     */
    private void initServices(RestClient restClient) {
        // Each service is a fresh instance wired to the same client passed in, which the
        // constructors have already assigned to restClient.
        QueryServiceImpl queryService = new QueryServiceImpl();
        queryService.setRestClient(restClient);
        this.queryService = queryService;

        AsyncContractServiceImpl contractService = new AsyncContractServiceImpl();
        contractService.setRestClient(restClient);
        this.contractService = contractService;

        AsyncDepositServiceImp depositService = new AsyncDepositServiceImp();
        depositService.setRestClient(restClient);
        this.depositService = depositService;
    }

}
