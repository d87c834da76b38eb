/*
 * Collects the settings for a new account and turns them into a create-account transaction. These
 * are its name, weighted management keys, recovery key and encryption key. The request's target
 * identity is derived from the account name in the constructor and whenever setAccountName gets a
 * non-empty name. buildRawTx starts from the base transaction and packs an AccountModel in NORMAL
 * status into its data as RLP. It then sets the create-account type and completes the transaction
 * with the signer.
 */
package com.alipay.chainstack.jbcc.mychainx.model.request;

import com.alipay.chainstack.commons.utils.StringUtils;
import com.alipay.chainstack.jbcc.mychainx.exception.RichClientException;
import com.alipay.chainstack.jbcc.mychainx.exception.error.ErrorCode;
import com.alipay.chainstack.jbcc.mychainx.model.account.AccountModel;
import com.alipay.chainstack.jbcc.mychainx.model.account.AccountStatus;
import com.alipay.chainstack.jbcc.mychainx.model.account.AuthMap;
import com.alipay.chainstack.jbcc.mychainx.model.account.NamedIdentity;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;

import java.util.Map;

/**
 * 账户创建请求
 *
 */
public class AccountCreateRequestModel extends BaseTxRequestModel {
    /**
     * Maps each management keypair to its weight; only the encoded public key of each keypair is
     * used when the transaction is built.
     */
    private Map<Keypair, Integer> authKeys; //账户管理公钥列表

    private Keypair recoverKey; //账户恢复公钥

    private byte[] encryptionKey; //账户信息加密公钥

    private String accountName; //账户名称

    /**
     * 无参构造方法
     */
    public AccountCreateRequestModel() {
    }

    /**
     * 账户创建构造方法
     * @param operator 操作人
     * @param accountName 账户名
     * @param authKeys 账户管理公钥列表
     * @param recoverKey 账户恢复公钥
     * @param encryptionKey 账户信息加密公钥
     */
    public AccountCreateRequestModel(NamedIdentity operator, String accountName, Map<Keypair, Integer> authKeys,
                                     Keypair recoverKey, byte[] encryptionKey) {
        this.from = operator;
        // The target is built from the same name, so the new account's identity and the request's
        // destination match.
        this.to = new NamedIdentity(accountName);
        this.accountName = accountName;
        this.authKeys = authKeys;
        this.recoverKey = recoverKey;
        this.encryptionKey = encryptionKey;
    }

    /**
     * 获取账户名
     * @return 账户名称
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * 设置账户名
     * @param accountName 账户名称
     * @return 账户创建交易请求数据结构
     */
    public AccountCreateRequestModel setAccountName(String accountName) {
        this.accountName = accountName;
        // A null or empty name leaves the earlier target unchanged, so to and accountName can then
        // disagree.
        if (!StringUtils.isEmpty(accountName)) {
            this.to = new NamedIdentity(accountName);
        }
        return this;
    }

    /**
     * 获取账户管理公钥
     * @return 账户管理公钥
     */
    public Map<Keypair, Integer> getAuthKeys() {
        return authKeys;
    }

    /**
     * 设置账户管理公钥
     * @param authKeys 账户管理公钥列表
     * @return 账户创建交易请求数据结构
     */
    public AccountCreateRequestModel setAuthKeys(Map<Keypair, Integer> authKeys) {
        this.authKeys = authKeys;
        return this;
    }

    /**
     * 获取账户恢复公钥
     * @return 账户恢复公钥
     */
    public Keypair getRecoverKey() {
        return recoverKey;
    }

    /**
     * 设置账户恢复公钥
     * @param recoverKey 账户恢复公钥
     * @return 账户创建交易请求数据结构
     */
    public AccountCreateRequestModel setRecoverKey(Keypair recoverKey) {
        this.recoverKey = recoverKey;
        return this;
    }

    /**
     * 获取账户加密公钥
     * @return 账户加密公钥
     */
    public byte[] getEncryptionKey() {
        return encryptionKey;
    }

    /**
     * 设置账户加密公钥
     * @param encryptionKey 账户加密公钥
     * @return 账户创建交易请求数据结构
     */
    public AccountCreateRequestModel setEncryptionKey(byte[] encryptionKey) {
        this.encryptionKey = encryptionKey;
        return this;
    }

    /**
     * 构建交易请求
     *
     * @return 交易数据结构
     */
    @Override
    public TransactionModel buildRawTx() {
        TransactionModel transaction = super.buildRawTx();

        // This cast relies on to holding a NamedIdentity, which is all this class stores there;
        // any other Identity type would fail here.
        NamedIdentity accountId = (NamedIdentity) this.to;
        AccountModel accountModel = new AccountModel();
        accountModel.setIdentity(accountId);
        accountModel.setStatus(AccountStatus.NORMAL);

        AuthMap authMap = new AuthMap();
        // A null or empty key map is rejected before the recovery key is looked at, e.g. a request
        // with neither fails on this check with ACCOUNT_KEY_EMPTY_INVALID.
        if (null != authKeys && !authKeys.isEmpty()) {
            for (Map.Entry<Keypair, Integer> entry : authKeys.entrySet()) {
                // Each entry adds the keypair's encoded public key with its integer weight to the
                // auth map.
                authMap.updateAuth(new PublicKey(entry.getKey().getPubkeyEncoded()), entry.getValue());
            }
        }else {
            throw new RichClientException(ErrorCode.ACCOUNT_KEY_EMPTY_INVALID);
        }
        accountModel.setAuthMap(authMap);
        // A missing recovery key raises the same error code as a missing key map, so callers
        // cannot tell the two cases apart by code.
        if (null == recoverKey) {
            throw new RichClientException(ErrorCode.ACCOUNT_KEY_EMPTY_INVALID);
        }
        accountModel.setRecoverKey(new PublicKey(this.recoverKey));

        // The encryption key is not checked and is passed through as given.
        accountModel.setEncryptionKey(this.encryptionKey);

        transaction.setTxType(TransactionType.TX_CREATE_ACCOUNT);
        transaction.setData(accountModel.toRlp());

        // Completion with the signer comes last, after type and data are set, so the finished
        // transaction carries the final account payload.
        transaction.complete(getSigner());
        return transaction;
    }
}
