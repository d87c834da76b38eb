/*
 * Wraps one DCVM data contract held on chain and turns deploy, update and ACL operations into
 * typed request models sent through the inherited chain client. Each operation reads the inherited
 * code, admin, id and subnetId fields, so these must be set before any call. Convenience overloads
 * fill in zero value, zero gas and a null signer and pass down to one method per operation that
 * builds the request. The Parameters deploy variants, the BAO request hooks and the VM type setter
 * all throw, so this class accepts only the BigInteger deploy path and the ACL calls.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.contract;

import com.alipay.chainstack.jbcc.mychainx.domain.account.Signer;
import com.alipay.chainstack.jbcc.mychainx.domain.blockchain.IBaseChainClient;
import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.chainstack.jbcc.mychainx.model.acl.ContractACL;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.BaseBAORequest;
import com.alipay.chainstack.jbcc.mychainx.model.request.ContractCallRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.DataContractDeployRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.DataContractGetACLRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.DataContractSetACLRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.DataContractUpdateRequestModel;
import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.google.common.collect.Lists;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class DataContract extends Contract {

    /**
     * Every constructor fixes vmType to DCVM after any superclass constructor has run.
     */
    public DataContract() {
        vmType = VMTypeEnum.DCVM;
    }

    public DataContract(String name, IBaseChainClient client) {
        super(name, client);
        vmType = VMTypeEnum.DCVM;
    }

    public DataContract(Identity id, IBaseChainClient client) {
        super(id, client);
        vmType = VMTypeEnum.DCVM;
    }

    /**
     * Overridden to throw, so the DCVM type set by the constructors cannot be changed through the
     * inherited setter.
     */
    @Override
    public Contract setVmType(VMTypeEnum vmType) {
        throw new RuntimeException("cannot set vm type for data contract");
    }

    /**
     * Routes to the value-only overload, not the Parameters one, so deploy() ends up as deploy(0,
     * 0, null): zero value, zero gas and no explicit signer.
     */
    @Override
    public ReceiptModel deploy() {
        return deploy(BigInteger.ZERO);
    }

    /**
     * Every Parameters-taking deploy overload reaches the four-argument one below, which always
     * throws, so a data contract can only be deployed through the BigInteger overloads.
     */
    @Override
    public ReceiptModel deploy(Parameters parameters, BigInteger value) {
        return deploy(parameters, value, BigInteger.ZERO);
    }

    @Override
    public ReceiptModel deploy(Parameters parameters, BigInteger value, BigInteger gas) {
        return deploy(parameters, value, gas, null);
    }

    @Override
    public ReceiptModel deploy(Parameters parameters, BigInteger value, BigInteger gas, Signer signer) {
        throw new RuntimeException("data contract does not support deploy with parameter");
    }

    public ReceiptModel deploy(BigInteger value) {
        return deploy(value, BigInteger.ZERO);
    }

    public ReceiptModel deploy(BigInteger value, BigInteger gas) {
        return deploy(value, gas, null);
    }

    /**
     * Admin becomes the sender and id the target, and the inherited code is the payload. The cast
     * is needed because the chained setters do not return the subclass type.
     */
    public ReceiptModel deploy(BigInteger value, BigInteger gas, Signer signer) {
        DataContractDeployRequestModel request = (DataContractDeployRequestModel) new DataContractDeployRequestModel()
                .setCode(code)
                .setFrom(admin)
                .setGas(gas)
                .setValue(value)
                .setSigner(signer)
                .setSubnetId(subnetId)
                .setTo(id);
        return getClient().deployContract(request);
    }

    /**
     * Defaults work as in deploy: update() becomes update(0, 0, null).
     */
    @Override
    public ReceiptModel update() {
        return update(BigInteger.ZERO);
    }

    @Override
    public ReceiptModel update(BigInteger value) {
        return update(value, BigInteger.ZERO);
    }

    @Override
    public ReceiptModel update(BigInteger value, BigInteger gas) {
        return update(value, gas, null);
    }

    @Override
    public ReceiptModel update(BigInteger value, BigInteger gas, Signer signer) {
        // This builds the same fields as the deploy request but sends them through the client's
        // updateContract.
        DataContractUpdateRequestModel request = (DataContractUpdateRequestModel) new DataContractUpdateRequestModel()
                .setCode(code)
                .setFrom(admin)
                .setGas(gas)
                .setValue(value)
                .setSigner(signer)
                .setSubnetId(subnetId)
                .setTo(id);
        return getClient().updateContract(request);
    }

    /**
     * The varargs overloads turn a null array into an empty list and otherwise copy the elements
     * into a new ArrayList before delegating. Without a signer the call reaches setACL(null,
     * list).
     */
    public ReceiptModel setACL(ContractACL ...contractACL) {
        return setACL(contractACL == null ? new ArrayList<>() : Lists.newArrayList(contractACL));
    }

    public ReceiptModel setACL(List<ContractACL> contractACL) {
        return setACL(null, contractACL);
    }

    public ReceiptModel setACL(Signer signer, ContractACL ...contractACL) {
        return setACL(signer, contractACL == null ? new ArrayList<>() : Lists.newArrayList(contractACL));
    }

    public ReceiptModel setACL(Signer signer, List<ContractACL> contractACL) {
        // A null list is replaced by an empty one, so the request always carries a list. The
        // sender is admin and the target is this contract's id.
        DataContractSetACLRequestModel setRequest = (DataContractSetACLRequestModel) new DataContractSetACLRequestModel()
                .setContractACLList(contractACL == null ? new ArrayList<>() : contractACL)
                .setFrom(admin)
                .setTo(id)
                .setSigner(signer)
                .setSubnetId(subnetId);
        return getClient().setContractACL(setRequest);
    }

    /**
     * These identities select the contracts whose ACL entries are read. A null argument becomes an
     * empty list, as in setACL.
     */
    public List<ContractACL> getACL(Identity ...contract) {
        return getACL(contract == null ? new ArrayList<>() : Lists.newArrayList(contract));
    }

    public List<ContractACL> getACL(List<Identity> contract) {
        return getACL(null, contract);
    }

    public List<ContractACL> getACL(Signer signer, Identity ...contract) {
        return getACL(signer, contract == null ? new ArrayList<>() : Lists.newArrayList(contract));
    }

    public List<ContractACL> getACL(Signer signer, List<Identity> contract) {
        DataContractGetACLRequestModel getRequest = (DataContractGetACLRequestModel) new DataContractGetACLRequestModel()
                .setContracts(contract == null ? new ArrayList<>() : contract)
                .setFrom(admin)
                .setTo(id)
                .setSigner(signer)
                .setSubnetId(subnetId);
        // Only the ACL list taken from the client's response is returned, not the response itself.
        return getClient().getContractACL(getRequest).getContractACLs();
    }

    /**
     * Both BAO request hooks are overridden to throw, so the inherited BAO call path cannot be
     * used with a data contract.
     */
    @Override
    public ContractCallRequestModel buildRequest(BaseBAORequest baoRequest) {
        throw new RuntimeException("data contract does not support call with bao request");
    }

    @Override
    public ReceiptModel processCall(BaseBAORequest baoRequest) {
        throw new RuntimeException("data contract does not support bao request processing");
    }

}
