/*
 * Models a chain account as a name and Identity kept in step by their setters, a Signer, and the
 * chain client used to send its freeze and unfreeze transactions. Those operations need setClient
 * first; without a client they throw before any request is built.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.account;

import com.alipay.chainstack.commons.utils.StringUtils;
import com.alipay.chainstack.jbcc.mychainx.domain.blockchain.IBaseChainClient;
import com.alipay.chainstack.jbcc.mychainx.exception.RichClientException;
import com.alipay.chainstack.jbcc.mychainx.exception.error.ErrorCode;
import com.alipay.chainstack.jbcc.mychainx.model.account.AccountModel;
import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.chainstack.jbcc.mychainx.model.account.NamedIdentity;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.AccountFreezeRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.AccountUnfreezeRequestModel;

/**
 * 链上账户: 身份, 签名器, 以及操作账户所用的链客户端
 */
public class Account {

    /**
     * 账户名
     */
    protected String name;

    /**
     * 账户id
     */
    protected Identity id;

    /**
     * 账户签名器
     */
    protected Signer signer;

    /**
     * 链客户端
     */
    protected IBaseChainClient client;

    /**
     * 链上账户信息
     */
    protected AccountModel accountModel;

    public String getName() {
        return name;
    }

    /**
     * A non-empty name replaces the id with a NamedIdentity built from it; a null or empty name is
     * still stored, but the current id is left unchanged.
     */
    public Account setName(String name) {
        this.name = name;
        if (!StringUtils.isEmpty(name)) {
            this.id = new NamedIdentity(name);
        }
        return this;
    }

    public Identity getId() {
        return id;
    }

    /**
     * Only a NamedIdentity updates the name; any other Identity leaves the old name in place, so
     * the name and the id can then disagree.
     */
    public Account setId(Identity id) {
        this.id = id;
        if (id instanceof NamedIdentity) {
            this.name = ((NamedIdentity) id).getName();
        }
        return this;
    }

    public Signer getSigner() {
        return signer;
    }

    public Account setSigner(Signer signer) {
        this.signer = signer;
        return this;
    }

    public Account setClient(IBaseChainClient client) {
        this.client = client;
        return this;
    }

    public AccountModel getAccountModel() {
        return accountModel;
    }

    public Account setAccountModel(AccountModel accountModel) {
        this.accountModel = accountModel;
        return this;
    }

    /**
     * 以本账户为操作人冻结一个账户
     *
     * @param target 被冻结的账户
     * @return 交易执行成功时为true
     */
    public boolean freeze(Identity target) {
        // This account's id is the operator and its signer signs the request; the cast restores
        // the request type after the chained setSigner call.
        ReceiptModel receipt = getChainClient().freezeAccount(
                (AccountFreezeRequestModel) new AccountFreezeRequestModel(id, target).setSigner(signer));
        // A null receipt, or any result other than 0 (SUCCESS), gives false rather than an
        // exception.
        return receipt != null && receipt.getResult() == ErrorCode.SUCCESS.getErrorCode();
    }

    /**
     * 以本账户为操作人解冻一个账户
     *
     * @param target 被解冻的账户
     * @return 交易执行成功时为true
     */
    public boolean unfreeze(Identity target) {
        // This is built in the same way as freeze, with this account as the operator and its
        // signer attached.
        ReceiptModel receipt = getChainClient().unfreezeAccount(
                (AccountUnfreezeRequestModel) new AccountUnfreezeRequestModel(id, target).setSigner(signer));
        return receipt != null && receipt.getResult() == ErrorCode.SUCCESS.getErrorCode();
    }

    private IBaseChainClient getChainClient() {
        // A missing client raises RichClientException with CHAIN_CLIENT_NOT_SET (10001), so freeze
        // and unfreeze fail before building a request.
        if (null == client) {
            throw new RichClientException(ErrorCode.CHAIN_CLIENT_NOT_SET, "chain client is not set in this account");
        }
        return client;
    }
}
