package com.alipay.chainstack.jbcc.mychainx.domain.contract;

import com.alipay.chainstack.commons.utils.ResourceUtils;
import com.alipay.chainstack.commons.utils.StringUtils;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Account;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Signer;
import com.alipay.chainstack.jbcc.mychainx.domain.blockchain.IBaseChainClient;
import com.alipay.chainstack.jbcc.mychainx.exception.RichClientException;
import com.alipay.chainstack.jbcc.mychainx.exception.error.ErrorCode;
import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.chainstack.jbcc.mychainx.model.account.NamedIdentity;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.BaseBAORequest;
import com.alipay.chainstack.jbcc.mychainx.model.request.ContractCallRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.ContractDeployRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.ContractUpdateRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.common.VMTypeEnum;

import java.math.BigInteger;

/**
 * main class for smart contract handling.
 */
public class Contract {

    /**
     * contract id
     */
    protected Identity id;

    /**
     * contract admin, default is null.
     */
    protected Identity admin;

    /**
     * contract name, help user to identify contract deployed in blockchain.
     */
    protected String name;

    /**
     * contract code
     */
    protected byte[] code;

    /**
     * vm type of contract implementation, default is WASM
     */
    protected VMTypeEnum vmType = VMTypeEnum.WASM;

    /**
     * chain client to make blockchain interaction
     */
    protected IBaseChainClient client;

    /**
     * sub chain id where contract belongs to
     */
    protected String subnetId = null;

    /**
     * contract code path
     */
    protected String codePath;

    /**
     * Leaves id, name and client null; a client and an id or name must be set before any chain
     * operation. vmType still defaults to WASM.
     */
    public Contract() {
    }

    public Contract(String contractName, IBaseChainClient client) {
        this(contractName, VMTypeEnum.WASM, client);
    }

    /**
     * Built from an identity, the name stays null even when the identity is named; use setId to
     * fill it.
     */
    public Contract(Identity id, IBaseChainClient client) {
        this(id, VMTypeEnum.WASM, client);
    }

    public Contract(Identity id, VMTypeEnum vmType, IBaseChainClient client) {
        this.id = id;
        this.vmType = vmType;
        this.client = client;
    }

    /**
     * A name-based contract keeps name and id in step, with the id derived from the name.
     */
    public Contract(String contractName, VMTypeEnum vmType, IBaseChainClient client) {
        this.id = new NamedIdentity(contractName);
        this.name = contractName;
        this.client = client;
        this.vmType = vmType;
    }

    public String getName() {
        return name;
    }

    /**
     * The id follows the name only when the name is non-empty; an empty or null name is still
     * stored but leaves the previous id in place.
     */
    public Contract setName(String name) {
        this.name = name;
        if (!StringUtils.isEmpty(name)) {
            id = new NamedIdentity(name);
        }
        return this;
    }

    public String getSubnetId() {
        return subnetId;
    }

    public Contract setSubnetId(String subnetId) {
        this.subnetId = subnetId;
        return this;
    }

    public Identity getId() {
        return id;
    }

    /**
     * Only a NamedIdentity also updates the name; any other identity leaves the name at its
     * previous value, so name and id can then disagree.
     */
    public Contract setId(Identity id) {
        this.id = id;
        if (id instanceof NamedIdentity) {
            this.name = ((NamedIdentity) id).getName();
        }
        return this;
    }

    public Contract setAdmin(Identity adminId) {
        this.admin = adminId;
        return this;
    }

    /**
     * A null account leaves the admin unchanged, unlike setAdmin(Identity), which stores null as
     * given.
     */
    public Contract setAdmin(Account account) {
        if (null != account) {
            this.admin = account.getId();
        }
        return this;
    }

    public Identity getAdmin() {
        return admin;
    }

    public Contract setCode(byte[] code) {
        this.code = code;
        return this;
    }

    public byte[] getCode() {
        return code;
    }

    /**
     * The file is read once, here, into code, so later changes to the resource are not picked up
     * until this is called again. An empty or null path keeps whatever code was set before.
     */
    public Contract setCodePath(String contractCodePath) {
        this.codePath = contractCodePath;
        if (!StringUtils.isEmpty(contractCodePath)) {
            this.code = ResourceUtils.readResourceBytes(contractCodePath);
        }
        return this;
    }

    public String getCodePath() {
        return codePath;
    }

    public VMTypeEnum getVmType() {
        return vmType;
    }

    public Contract setVmType(VMTypeEnum vmType) {
        this.vmType = vmType;
        return this;
    }

    public Contract setClient(IBaseChainClient client) {
        this.client = client;
        return this;
    }

    /**
     * Returns null when no admin is set or when the admin is not a NamedIdentity.
     */
    public String getAdminName() {
        String adminName = null;
        if (admin instanceof NamedIdentity) {
            adminName = ((NamedIdentity) admin).getName();
        }
        return adminName;
    }

    /**
     * An empty or null name is ignored and the current admin is kept, so this cannot be used to
     * clear the admin.
     */
    public Contract setAdminName(String adminName) {
        if (!StringUtils.isEmpty(adminName)) {
            this.admin = new NamedIdentity(adminName);
        }
        return this;
    }

    /**
     * deploy plain (non-confidential) contract, with parameter is null, no transfer value and gas set.
     *
     * @return contract deploy receipt
     */
    public ReceiptModel deploy() {
        // Uses null parameters, zero value and zero gas.
        return this.deploy(null, BigInteger.ZERO);
    }

    /**
     * deploy plain (non-confidential) contract, with no gas set.
     *
     * @param parameters deploy parameters
     * @param value      transfer value
     * @return contract deploy receipt
     */
    public ReceiptModel deploy(Parameters parameters, BigInteger value) {
        return this.deploy(parameters, value, BigInteger.ZERO);
    }

    /**
     * deploy plain (non-confidential) contract.
     *
     * @param parameters deploy parameters
     * @param value      transfer value
     * @param gas        gas limit
     * @return contract deploy receipt
     */
    public ReceiptModel deploy(Parameters parameters, BigInteger value, BigInteger gas) {
        return this.deploy(parameters, value, gas, null);
    }

    /**
     * deploy plain (non-confidential) contract.
     *
     * @param parameters           deploy parameters
     * @param value                transfer value
     * @param gas                  gas limit
     * @param signer               signer to sign raw transaction
     * @return contract deploy receipt
     */
    public ReceiptModel deploy(Parameters parameters, BigInteger value, BigInteger gas, Signer signer) {
        // The sender is the admin, which may be null if none was set, and the target is this
        // contract's id; code comes from setCode or setCodePath and is not checked here.
        ContractDeployRequestModel contractDeployRequestModel = (ContractDeployRequestModel) new ContractDeployRequestModel()
                .setCode(code)
                .setParameters(parameters)
                .setVmType(vmType)
                .setFrom(admin)
                .setGas(gas)
                .setValue(value)
                .setSigner(signer)
                .setSubnetId(subnetId)
                .setTo(id);
        return this.getClient().deployContract(contractDeployRequestModel);
    }

    /**
     * update contract with no transfer value and gas set.
     *
     * @return contract execution receipt
     */
    public ReceiptModel update() {
        // Zero value and zero gas.
        return this.update(BigInteger.ZERO, BigInteger.ZERO);
    }

    /**
     * update contract with default gas set.
     *
     * @return contract execution receipt
     */
    public ReceiptModel update(BigInteger value) {
        return this.update(value, BigInteger.ZERO);
    }

    /**
     * update contract without signer.
     *
     * @param value transfer value
     * @param gas   gas limit
     * @return contract execution receipt
     */
    public ReceiptModel update(BigInteger value, BigInteger gas) {
        return this.update(value, gas, null);
    }

    /**
     * update contract.
     *
     * @param value                transfer value
     * @param gas                  gas limit
     * @param signer               signer to sign raw transaction
     * @return contract execution receipt
     */
    public ReceiptModel update(BigInteger value, BigInteger gas, Signer signer) {
        // Sends the currently held code with the admin as sender; update carries no parameters,
        // unlike deploy.
        ContractUpdateRequestModel contractUpdateRequestModel = (ContractUpdateRequestModel) new ContractUpdateRequestModel()
                .setVmType(vmType)
                .setCode(code)
                .setFrom(admin)
                .setGas(gas)
                .setValue(value)
                .setSigner(signer)
                .setSubnetId(subnetId)
                .setTo(id);
        return this.getClient().updateContract(contractUpdateRequestModel);
    }

    /**
     * call contract with a transaction model.
     *
     * @param transactionModel transaction to call contract
     * @return contract call receipt
     */
    public ReceiptModel call(TransactionModel transactionModel) {
        // Uses the transaction as given; this contract's id, admin, vmType and subnet are not
        // applied.
        return this.getClient().sendTransaction(transactionModel).getReceiptModel();
    }

    /**
     * call contract with default account as caller.
     *
     * @param parameters call parameters
     * @return contract execution receipt
     */
    public ReceiptModel call(Parameters parameters) {
        // The admin doubles as the default caller, so a contract without an admin must use an
        // overload that takes an explicit identity.
        if (admin == null) {
            throw new RuntimeException(String.format("no default account set for contract %s", this.name));
        }
        return this.call(admin, parameters);
    }

    /**
     * call contract with given caller.
     *
     * @param from       caller identity
     * @param parameters call parameters
     * @return contract execution receipt
     */
    public ReceiptModel call(Identity from, Parameters parameters) {
        return this.call(from, parameters, BigInteger.ZERO);
    }

    /**
     * call contract with default gas
     *
     * @param from       caller identity
     * @param parameters call parameters
     * @param value      transfer value
     * @return contract execution receipt
     */
    public ReceiptModel call(Identity from, Parameters parameters, BigInteger value) {
        return this.call(from, parameters, value, BigInteger.ZERO);
    }

    /**
     * call contract with given caller.
     *
     * @param from       caller identity
     * @param parameters call parameters
     * @param value      transfer value
     * @param gas        gas limit
     * @return contract execution receipt
     */
    public ReceiptModel call(Identity from, Parameters parameters, BigInteger value, BigInteger gas) {
        // No block height and no signer; the call is sent as a transaction, not a local call.
        return this.processCall(from, parameters, null, value, gas, false, null);
    }

    /**
     * call contract process.
     *
     * @param from       caller identity
     * @param parameters call parameters
     * @param value      transfer value
     * @param gas        gas limit
     * @param signer               signer to sign raw transaction
     * @return contract execution receipt
     */
    public ReceiptModel call(Identity from, Parameters parameters, BigInteger value, BigInteger gas, Signer signer) {
        return this.processCall(from, parameters, null, value, gas, false, signer);
    }

    /**
     * local call contract with a transaction model.
     *
     * @param transactionModel transaction to call contract
     * @return contract call receipt
     */
    public ReceiptModel localCall(TransactionModel transactionModel) {
        // A null block number is passed on to the client unchanged.
        return this.localCall(transactionModel, null);
    }

    public ReceiptModel localCall(TransactionModel transactionModel, BigInteger blockNumber) {
        return this.getClient().sendLocalTransaction(transactionModel, blockNumber).getReceiptModel();
    }

    /**
     * local call contract.
     *
     * @param parameters call parameters
     * @return contract execution receipt
     */
    public ReceiptModel localCall(Parameters parameters) {
        return localCall(parameters, BigInteger.ZERO);
    }

    /**
     * local call contract.
     *
     * @param parameters call parameters
     * @param value      transfer value
     * @return contract execution receipt
     */
    public ReceiptModel localCall(Parameters parameters, BigInteger value) {
        // Same rule as the on-chain call: the admin is the default caller and must be set.
        if (admin == null) {
            throw new RuntimeException(String.format("no default account set for contract %s", this.name));
        }
        return this.localCall(admin, parameters, value);
    }

    /**
     * local call contract
     *
     * @param from       caller identity
     * @param parameters call parameters
     * @param value      transfer value
     * @return contract execution receipt
     */
    public ReceiptModel localCall(Identity from, Parameters parameters, BigInteger value) {
        return this.localCall(from, parameters, value, null);
    }

    public ReceiptModel localCall(Identity from, Parameters parameters, BigInteger value, BigInteger blockNumber) {
        // Gas is zero and no signer is set.
        return this.localCall(from, parameters, value, blockNumber, BigInteger.ZERO);
    }

    public ReceiptModel localCall(Identity from, Parameters parameters, BigInteger value, BigInteger blockNumber, BigInteger gas) {
        return processCall(from, parameters, blockNumber, value, gas, true, null);
    }

    public ReceiptModel localCall(Identity from, Parameters parameters, BigInteger value, BigInteger blockNumber, BigInteger gas, Signer signer) {
        return processCall(from, parameters, blockNumber, value, gas, true, signer);
    }

    /**
     * The block height is passed as the request's block number; the local-call overloads route
     * here with isLocalCall true, the others with false and a null height.
     */
    protected ReceiptModel processCall(Identity from, Parameters parameters, BigInteger recentBlockHeight, BigInteger value, BigInteger gas, boolean isLocalCall, Signer signer) {
        ContractCallRequestModel contractCallRequestModel = (ContractCallRequestModel) new ContractCallRequestModel()
                .setParameters(parameters)
                .setVmType(vmType)
                .setValue(value)
                .setFrom(from)
                .setTo(id)
                .setGas(gas)
                .setSigner(signer)
                .setSubnetId(subnetId)
                .setLocalCall(isLocalCall)
                .setBlockNumber(recentBlockHeight);
        return this.getClient().callContract(contractCallRequestModel);
    }

    /**
     * build a call request.
     *
     * @param baoRequest contract request context
     * @return contract call request
     */
    public ContractCallRequestModel buildRequest(BaseBAORequest baoRequest) {
        // The contract's own id and vmType always fill the target. The subnet id falls back to
        // this contract's subnet only when the request context gives none. Everything else comes
        // from the request context.
        return (ContractCallRequestModel) new ContractCallRequestModel()
                .setParameters(baoRequest.getParameters())
                .setVmType(vmType)
                .setValue(baoRequest.getReqContext().getValue())
                .setFrom(baoRequest.getReqContext().getAccount())
                .setTo(id)
                .setGas(baoRequest.getReqContext().getGas())
                .setSigner(baoRequest.getReqContext().getSigner())
                .setLocalCall(baoRequest.getReqContext().isLocalCall())
                .setBlockNumber(baoRequest.getReqContext().getBlockNumber())
                .setSubnetId(baoRequest.getReqContext().getSubnetId() == null ? this.subnetId : baoRequest.getReqContext().getSubnetId())
                .setTransactionModel(baoRequest.getReqContext().getTransaction());
    }

    /**
     * process a call request.
     *
     * @param baoRequest contract request context
     * @return contract execution receipt
     */
    public ReceiptModel processCall(BaseBAORequest baoRequest) {
        ContractCallRequestModel contractCallRequestModel = buildRequest(baoRequest);
        return this.getClient().callContract(contractCallRequestModel);
    }

    /**
     * Every chain operation goes through this check, so the client may be supplied at any point
     * before the first deploy, update or call; without it the operations fail with
     * CHAIN_CLIENT_NOT_SET.
     */
    public IBaseChainClient getClient() {
        if (null == client) {
            throw new RichClientException(ErrorCode.CHAIN_CLIENT_NOT_SET, "chain client is not set in this contract");
        }
        return client;
    }
}
