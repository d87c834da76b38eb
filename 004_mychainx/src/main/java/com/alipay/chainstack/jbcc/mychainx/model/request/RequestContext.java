/*
 * Carries the per-request context passed around with a transaction: caller identity and signer,
 * target contract, method, value, gas, hash, block number, index, subnet, version and the
 * transaction model. Most setters are plain, but a few keep related fields in step. setAccountName
 * and setAccountNameHex both replace the account identity and its hex form, setAccount(Account)
 * also takes the signer, and setContract fills in the contract's name and hex id. Value and gas
 * start at zero, while the other object fields start null.
 */
package com.alipay.chainstack.jbcc.mychainx.model.request;

import com.alipay.chainstack.jbcc.mychainx.domain.account.Account;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Signer;
import com.alipay.chainstack.jbcc.mychainx.domain.contract.Contract;
import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.chainstack.jbcc.mychainx.model.account.NamedIdentity;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.mychain.sdk.crypto.hash.Hash;

import java.math.BigInteger;

import org.bouncycastle.util.encoders.Hex;

public class RequestContext {

    /**
     * Hex of the account identity's data; only setAccountName and setAccountNameHex keep it paired
     * with account, and setAccount does not update it.
     */
    protected String accountNameHex;
    protected BigInteger value = BigInteger.ZERO;
    protected BigInteger gas = BigInteger.ZERO;
    protected Hash txHash;

    protected Identity account;
    protected String contractName;
    protected String contractNameHex;
    protected Contract contract;
    protected String methodSig;

    protected BigInteger blockNumber;
    protected Signer signer;
    protected int txIndex;
    protected boolean localCall;

    protected String subnetId;

    protected Integer version;

    protected TransactionModel transaction;

    public TransactionModel getTransaction() {
        return transaction;
    }

    public RequestContext setTransaction(TransactionModel transaction) {
        this.transaction = transaction;
        return this;
    }

    public boolean isLocalCall() {
        return localCall;
    }

    public RequestContext setLocalCall(boolean localCall) {
        this.localCall = localCall;
        return this;
    }

    /**
     * Returns a name only when the account was built as a NamedIdentity, e.g. after
     * setAccountName; after setAccountNameHex, or setAccount with a plain Identity, it returns
     * null.
     */
    public String getAccountName() {
        if (account instanceof NamedIdentity) {
            return ((NamedIdentity)account).getName();
        }

        return null;
    }

    /**
     * A null name is ignored and leaves account and hex untouched; otherwise the hex is derived
     * from the new NamedIdentity's data, so setting a name also updates the hex.
     */
    public void setAccountName(String accountName) {
        if (accountName != null) {
            account = new NamedIdentity(accountName);
            accountNameHex = Hex.toHexString(account.getData());
        }
    }

    public String getAccountNameHex() {

        return accountNameHex;
    }

    /**
     * Stores the hex even when null, but replaces the account only for a non-null value, so
     * passing null clears the hex while the previous account stays.
     */
    public void setAccountNameHex(String accountNameHex) {
        this.accountNameHex = accountNameHex;
        if (accountNameHex != null) {
            account = new Identity(accountNameHex);
        }
    }

    public BigInteger getValue() {
        return value;
    }

    public void setValue(BigInteger value) {
        this.value = value;
    }

    public Hash getTxHash() {
        return txHash;
    }

    public void setTxHash(Hash txHash) {
        this.txHash = txHash;
    }

    public Identity getAccount() {
        return account;
    }

    public void setAccount(Identity account) {
        this.account = account;
    }

    /**
     * Copies both the id and the signer from the account, overwriting any earlier setSigner;
     * accountNameHex is not updated here.
     */
    public void setAccount(Account account) {
        this.account = account.getId();
        this.signer = account.getSigner();
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getContractNameHex() {
        return contractNameHex;
    }

    public void setContractNameHex(String contractNameHex) {
        this.contractNameHex = contractNameHex;
    }

    public Contract getContract() {
        return contract;
    }

    /**
     * For a non-null contract, the name and hex id are overwritten from it; passing null clears
     * contract but keeps the previous name and hex.
     */
    public void setContract(Contract contract) {
        this.contract = contract;
        if (contract != null) {
            this.contractName = contract.getName();
            this.contractNameHex = contract.getId().hexStrValue();
        }
    }

    public String getMethodSig() {
        return methodSig;
    }

    public void setMethodSig(String methodSig) {
        this.methodSig = methodSig;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
    }

    public BigInteger getGas() {
        return gas;
    }

    public void setGas(BigInteger gas) {
        this.gas = gas;
    }

    public Signer getSigner() {
        return signer;
    }

    public void setSigner(Signer signer) {
        this.signer = signer;
    }

    public int getTxIndex() {
        return txIndex;
    }

    public void setTxIndex(int txIndex) {
        this.txIndex = txIndex;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getSubnetId() {
        return subnetId;
    }

    public void setSubnetId(String subnetId) {
        this.subnetId = subnetId;
    }

    @Override
    public String toString() {
        // localCall and transaction are left out of the output.
        return "RequestContext{" +
                "accountNameHex='" + accountNameHex + '\'' +
                ", value=" + value +
                ", version=" + version +
                ", gas=" + gas +
                ", txHash=" + txHash +
                ", subnetId=" + subnetId +
                ", account=" + account +
                ", contractName='" + contractName + '\'' +
                ", contractNameHex='" + contractNameHex + '\'' +
                ", contract=" + contract +
                ", methodSig='" + methodSig + '\'' +
                ", blockNumber=" + blockNumber +
                ", signer=" + signer +
                ", txIndex=" + txIndex +
                '}';
    }
}
