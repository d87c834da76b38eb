/*
 * Wraps a contract deploy, update or call request so it can be sent in encrypted form. The
 * constructor checks the request type, takes the inner transaction once and derives a
 * per-transaction key from a root key and that transaction's hash. buildRawTx then passes the
 * stored transaction, the derived key and a list of seal public keys to the project's
 * ConfidentialUtil.encrypt. The result of that call is returned as the transaction.
 */
package com.alipay.chainstack.jbcc.mychainx.model.request;

import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.mychain.sdk.api.utils.ConfidentialUtil;

import java.util.List;

/**
 * 隐私交易请求
 */
public class ConfidentialRequestModel extends BaseTxRequestModel {
    //需要加密的交易
    protected TransactionModel requestTransaction;

    //需要加密的交易的原始数据
    protected BaseTxRequestModel request;

    //交易加密公钥列表
    private List<byte[]> envelopeSealKeys;

    //衍生密钥，用于加密交易
    protected byte[] transactionKey;

    /**
     * 无参构造方法
     */
    public ConfidentialRequestModel() {
    }

    /**
     * 加密请求交易
     * @param request 交易请求
     * @param rootKey 根密钥
     */
    public ConfidentialRequestModel(BaseTxRequestModel request, String rootKey) {
        // Any other request type, such as an account request, is rejected before any field is
        // filled.
        if (!isValid(request)) {
            throw new RuntimeException("confidential request only supports deploy/update/call contract request");
        }

        this.localCall = request.localCall;
        this.request = request;
        this.requestTransaction = request.getTxObject();
        // The key is derived once from this transaction's hash at construction time and is not
        // recomputed by any later call in this class.
        this.transactionKey = ConfidentialUtil.keyGenerate(rootKey, requestTransaction.getHash().getData());
    }

    /**
     * 获取交易加密公钥
     * @return 公钥列表
     */
    public List<byte[]> getEnvelopeSealKeys() {
        return envelopeSealKeys;
    }

    /**
     * 设置交易加密公钥
     * @param envelopeSealKeys 公钥列表
     * @return 隐私交易
     */
    public ConfidentialRequestModel setEnvelopeSealKeys(List<byte[]> envelopeSealKeys) {
        this.envelopeSealKeys = envelopeSealKeys;
        return this;
    }

    /**
     * 获取原始交易请求
     * @return 交易请求
     */
    public BaseTxRequestModel getRequest() {
        return request;
    }

    /**
     * 获取交易数据结构
     * @return 交易数据结构
     */
    public TransactionModel getRequestTransaction() {
        return requestTransaction;
    }

    /**
     * 获取衍生秘钥
     * @return 衍生秘钥
     */
    public byte[] getTransactionKey() {
        return transactionKey;
    }

    /**
     * 校验交易请求类型是否支持加密
     * @param request 交易请求
     * @return 是否合法
     */
    protected boolean isValid(BaseTxRequestModel request) {
        return request instanceof ContractCallRequestModel || request instanceof ContractDeployRequestModel ||
            request instanceof ContractUpdateRequestModel;
    }

    /**
     * 构建交易
     * @return 交易数据
     */
    @Override
    public TransactionModel buildRawTx() {
        // The full package name is needed because the imported ConfidentialUtil is the SDK class
        // used for key derivation; this call goes to the project's class with the same simple
        // name.
        return com.alipay.chainstack.jbcc.mychainx.util.ConfidentialUtil.encrypt(requestTransaction, transactionKey,
                envelopeSealKeys);
    }

    /**
     * 构建交易
     *
     * @param envelopeSealKeys 交易加密公钥列表
     * @return 交易数据
     */
    public TransactionModel buildRawTx(List<byte[]> envelopeSealKeys) {
        // Uses the given list instead of the stored envelopeSealKeys field, which is left
        // unchanged.
        return com.alipay.chainstack.jbcc.mychainx.util.ConfidentialUtil.encrypt(requestTransaction, transactionKey,
                envelopeSealKeys);
    }
}
