/*
 * Runs deploy, update and call for a contract whose requests go out as confidential. Each
 * operation first checks that encryptionKey is non-empty. It then builds the ordinary deploy,
 * update or call request model from the inherited contract state (id, code, admin, vmType,
 * subnetId). Finally it wraps that model with the key in a ConfidentialRequestModel and sends it
 * through the client's confidentialRequest rather than the plain contract methods. The key is the
 * only state this class adds. It must be set, by constructor or setter, before any operation, or
 * that operation throws a RuntimeException naming the contract by its hex id.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.contract;

import com.alipay.chainstack.commons.utils.StringUtils;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Signer;
import com.alipay.chainstack.jbcc.mychainx.domain.blockchain.IBaseChainClient;
import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.BaseBAORequest;
import com.alipay.chainstack.jbcc.mychainx.model.request.ConfidentialRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.ContractCallRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.ContractDeployRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.ContractUpdateRequestModel;
import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.common.VMTypeEnum;

import java.math.BigInteger;

/**
 * main class for confidential smart contract handling
 */
public class ConfidentialContract extends Contract {

    /**
     * encryption key
     */
    protected String encryptionKey;

    /**
     * Leaves encryptionKey null, so setEncryptionKey must be called before any deploy, update or
     * call, or they throw.
     */
    public ConfidentialContract() {
    }

    /**
     * Defaults the VM type to WASM.
     */
    public ConfidentialContract(String contractName, IBaseChainClient client, String encryptionKey) {
        this(contractName, VMTypeEnum.WASM, client, encryptionKey);
    }

    public ConfidentialContract(String contractName, VMTypeEnum vmType, IBaseChainClient client, String encryptionKey) {
        super(contractName, vmType, client);
        this.encryptionKey = encryptionKey;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    /**
     * Returns this so the setter can be chained, for example new
     * ConfidentialContract().setEncryptionKey(key).
     */
    public ConfidentialContract setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
        return this;
    }

    /**
     * deploy confidential contract.
     *
     * @param parameters deploy parameters
     * @param value      transfer value
     * @param gas        gas limit
     * @param signer     signer
     * @return transaction execution receipt
     */
    @Override
    public ReceiptModel deploy(Parameters parameters, BigInteger value, BigInteger gas, Signer signer) {
        // Checked before any request is built, so nothing reaches the client without a key; both
        // null and empty strings fail.
        if (StringUtils.isEmpty(encryptionKey)) {
            throw new RuntimeException(String.format("encryption key of contract %s is not set", id.hexStrValue()));
        }
        // The target is the contract's own id and the sender is the admin field, not a caller
        // argument.
        ContractDeployRequestModel contractDeployRequestModel = (ContractDeployRequestModel) new ContractDeployRequestModel()
                .setCode(code)
                .setParameters(parameters)
                .setVmType(vmType)
                .setFrom(admin)
                .setGas(gas)
                .setSigner(signer)
                .setValue(value)
                .setSubnetId(subnetId)
                .setTo(id);
        // Routes through confidentialRequest instead of deployContract, so the client receives the
        // key alongside the request.
        ConfidentialRequestModel confidentialRequestModel = new ConfidentialRequestModel(contractDeployRequestModel, encryptionKey);
        return this.getClient().confidentialRequest(confidentialRequestModel);
    }

    /**
     * update confidential contract.
     *
     * @param value      transfer value
     * @param gas        gas limit
     * @param signer     signer
     * @return transaction execution receipt
     */
    @Override
    public ReceiptModel update(BigInteger value, BigInteger gas, Signer signer) {
        if (StringUtils.isEmpty(encryptionKey)) {
            throw new RuntimeException(String.format("encryption key of contract %s is not set", id.hexStrValue()));
        }
        // Unlike deploy, no parameters are set; only code, VM type, sender and transaction
        // settings travel with the update.
        ContractUpdateRequestModel contractUpdateRequestModel = (ContractUpdateRequestModel) new ContractUpdateRequestModel()
                .setVmType(vmType)
                .setCode(code)
                .setFrom(admin)
                .setGas(gas)
                .setValue(value)
                .setSigner(signer)
                .setSubnetId(subnetId)
                .setTo(id);
        // Same wrapping as deploy: the update request and key go out together through
        // confidentialRequest.
        ConfidentialRequestModel confidentialRequestModel = new ConfidentialRequestModel(contractUpdateRequestModel, encryptionKey);
        return this.getClient().confidentialRequest(confidentialRequestModel);
    }

    /**
     * call confidential contract.
     *
     * @param from       caller identity
     * @param parameters call parameters
     * @param value      transfer value
     * @param gas        gas limit
     * @param signer     signer
     * @return transaction execution receipt
     */
    @Override
    public ReceiptModel call(Identity from, Parameters parameters, BigInteger value, BigInteger gas, Signer signer) {
        // processCall takes recentBlockHeight before value, so the arguments are reordered here; a
        // normal call passes zero as the height and false for isLocalCall.
        return this.processCall(from, parameters, BigInteger.ZERO, value, gas, false, signer);
    }

    /**
     * local call confidential contract.
     *
     * @param from        caller identity
     * @param parameters  call parameters
     * @param value       transfer value
     * @param blockNumber recentBlockHeight
     * @param gas         gas limit
     * @param signer      signer
     * @return transaction execution receipt
     */
    @Override
    public ReceiptModel localCall(Identity from, Parameters parameters, BigInteger value, BigInteger blockNumber, BigInteger gas, Signer signer) {
        // Passes the caller's blockNumber as the recent height and marks the request local, e.g.
        // localCall(from, p, 0, 100, gas, s) builds a request with block number 100 and value 0.
        return processCall(from, parameters, blockNumber, value, gas, true, signer);
    }

    @Override
    protected ReceiptModel processCall(Identity from, Parameters parameters, BigInteger recentBlockHeight, BigInteger value, BigInteger gas, boolean isLocalCall, Signer signer) {
        // Each entry point checks the key itself, since this protected method can also be reached
        // directly by subclasses.
        if (StringUtils.isEmpty(encryptionKey)) {
            throw new RuntimeException(String.format("encryption key of contract %s is not set", id.hexStrValue()));
        }
        // Unlike deploy and update, the sender is the from argument rather than the admin field.
        ContractCallRequestModel contractCallRequestModel = (ContractCallRequestModel) new ContractCallRequestModel()
                .setParameters(parameters)
                .setVmType(vmType)
                .setValue(value)
                .setFrom(from)
                .setTo(id)
                .setSubnetId(subnetId)
                .setSigner(signer)
                .setLocalCall(isLocalCall)
                .setBlockNumber(recentBlockHeight)
                .setGas(gas);
        ConfidentialRequestModel confidentialRequest = new ConfidentialRequestModel(contractCallRequestModel, encryptionKey);
        return this.getClient().confidentialRequest(confidentialRequest);
    }

    /**
     * process a call request.
     *
     * @param baoRequest call request context
     * @return transaction execution receipt
     */
    @Override
    public ReceiptModel processCall(BaseBAORequest baoRequest) {
        // The guard runs before any field of baoRequest is read.
        if (StringUtils.isEmpty(encryptionKey)) {
            throw new RuntimeException(String.format("encryption key of contract %s is not set", id.hexStrValue()));
        }
        // Every call setting comes from the request context, so getReqContext must be non-null;
        // subnetId falls back to this contract's subnetId when the context's is null, e.g. a null
        // context subnet with this.subnetId "S1" sends to "S1". The context's transaction model is
        // also passed along, which the other processCall does not set.
        ContractCallRequestModel contractCallRequestModel = (ContractCallRequestModel) new ContractCallRequestModel()
                .setParameters(baoRequest.getParameters())
                .setVmType(vmType)
                .setValue(baoRequest.getReqContext().getValue())
                .setFrom(baoRequest.getReqContext().getAccount())
                .setTo(id)
                .setSubnetId(baoRequest.getReqContext().getSubnetId() == null ? this.subnetId : baoRequest.getReqContext().getSubnetId())
                .setSigner(baoRequest.getReqContext().getSigner())
                .setLocalCall(baoRequest.getReqContext().isLocalCall())
                .setBlockNumber(baoRequest.getReqContext().getBlockNumber())
                .setTransactionModel(baoRequest.getReqContext().getTransaction())
                .setGas(baoRequest.getReqContext().getGas());
        // Wrapped with the key and sent through confidentialRequest, as in the other call path.
        ConfidentialRequestModel confidentialRequest = new ConfidentialRequestModel(contractCallRequestModel, encryptionKey);
        return this.getClient().confidentialRequest(confidentialRequest);
    }
}
