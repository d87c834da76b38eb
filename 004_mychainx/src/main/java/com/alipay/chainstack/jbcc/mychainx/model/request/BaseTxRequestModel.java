/*
 * Holds the common fields of a transaction request and turns them into a TransactionModel. Fluent
 * setters fill the fields, getTxObject builds the transaction on first use through buildRawTx and
 * caches it, and isCompleted reports whether that cache is set. Building stamps a timestamp and a
 * nonce from a counter shared by all instances in the process. It also maps a non-empty subnet id
 * to a group id, and it appends the inherited trace content as an extension when trace info is
 * present. When no signer is set, the signer falls back to the one registered in AccountManager
 * for from.
 */
package com.alipay.chainstack.jbcc.mychainx.model.request;

import com.alipay.chainstack.commons.jbcc.commons.model.TraceableTxRequest;
import com.alipay.chainstack.commons.utils.StringUtils;
import com.alipay.chainstack.jbcc.mychainx.domain.account.AccountManager;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Signer;
import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.Extension;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.util.SubnetIdUtils;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 交易请求基类
 *
 */
public abstract class BaseTxRequestModel extends TraceableTxRequest {

    /**
     * 上一笔交易的nonce: 同一毫秒内构建的交易nonce依次加一
     */
    private static final AtomicLong LAST_NONCE = new AtomicLong();
    
    /**
     * 是否本地调用
     */
    protected boolean localCall = false;
    
    /**
     * 调用者
     */
    protected Identity from;
    
    /**
     * 目标账户
     */
    protected Identity to;

    /**
     * 区块高度
     */
    protected BigInteger blockNumber;

    /**
     * 转账数量
     */
    protected BigInteger value = BigInteger.ZERO;

    /**
     * gas数量
     */
    protected BigInteger gas = BigInteger.ZERO;
    
    /**
     * 扩展参数
     */
    protected Map<String, Object> extendedParams = new HashMap<>();
    
    /**
     * 扩展信息列表
     */
    protected List<Extension> extensions = new ArrayList<>();

    /**
     * 签名器实例，为空时，使用from对应的签名器
     */
    protected Signer signer;

    /**
     * 交易需要发往的子网id，为空时不设置链id
     */
    protected String subnetId;
    
    /**
     * 交易数据结构
     */
    protected volatile TransactionModel transactionModel;

    /**
     * 构建交易请求
     * 
     * @return 交易数据结构
     */
    public TransactionModel buildRawTx() {
        // Overridable entry point used by getTxObject. The base only delegates to the final
        // builder, so subclasses can add steps around it while the field mapping stays fixed.
        return buildRawTxInternal();
    }
    
    /**
     * 通过成员变量构建交易数据结构
     * @return 交易数据结构
     */
    protected final TransactionModel buildRawTxInternal() {
        // ts is both the timestamp and the floor for the nonce. The nonce is max(last + 1, ts),
        // updated atomically on the shared counter, so nonces strictly increase across all
        // requests in the process, even within one millisecond. For example, with last = 1000 and
        // ts = 1000 the nonce is 1001, and a second build at ts = 1000 gets 1002. With ts = 1005
        // the nonce jumps to 1005. A nonce can therefore run ahead of its timestamp.
        long ts = System.currentTimeMillis();

        TransactionModel transaction = new TransactionModel();

        // Extensions are set before the trace extension is added further down, so the trace entry
        // comes after any caller-supplied ones.
        transaction.setExtensions(extensions);
        
        transaction.setBlockNumber(blockNumber);
        transaction.setFrom(from);
        transaction.setTo(to);
        transaction.setTimestamp(ts);

        // nonce
        transaction.setNonce(LAST_NONCE.updateAndGet(last -> Math.max(last + 1, ts)));

        // Value and gas are converted to fixed 64-bit unsigned integers here, while the request
        // itself keeps them as BigInteger.
        transaction.setValue(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(this.value));
        transaction.setGas(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(this.gas));

        // An empty subnet id leaves the group id unset. Otherwise the subnet id is converted to
        // chain id bytes.
        if(!StringUtils.isEmpty(subnetId)){
            transaction.setGroupId(SubnetIdUtils.getChainIdBytesBySubnetId(subnetId));
        }
        
        // 追踪信息扩展
        if(!traceInfo.isEmpty()){
            // Added only when trace info is present, under the fixed extension id used here, and
            // carrying the content from getTraceContent.
            transaction.getExtensions().add(new Extension(536300, this.getTraceContent()));
        }

        return transaction;
    }

    /**
     * 获取扩展参数
     * 
     * @return 扩展参数
     */
    public Map<String, Object> getExtendedParams() {
        return extendedParams;
    }

    /**
     * 设置扩展参数
     * 
     * @param extendedParams 扩展参数
     * @return 交易请求数据结构
     */
    public BaseTxRequestModel setExtendedParams(Map<String, Object> extendedParams) {
        this.extendedParams = extendedParams;
        return this;
    }
    
    /**
     * 获取调用者
     * @return 调用者id
     */
    public Identity getFrom() {
        return from;
    }
    
    /**
     * 设置调用者
     * @param from 调用者id
     * @return 交易请求数据结构
     */
    public BaseTxRequestModel setFrom(Identity from) {
        this.from = from;
        return this;
    }
    
    /**
     * 获取转账目标账户
     * @return 目标账户id
     */
    public Identity getTo() {
        return to;
    }
    
    /**
     * 设置转账目标账户
     * @param to 目标账户id
     * @return 交易请求数据结构
     */
    public BaseTxRequestModel setTo(Identity to) {
        this.to = to;
        return this;
    }
    
    /**
     * 获取转账金额
     * @return 转账金额
     */
    public BigInteger getValue() {
        return value;
    }
    
    /**
     * 设置转账金额
     * @param value 转账金额
     * @return 交易请求数据结构
     */
    public BaseTxRequestModel setValue(BigInteger value) {
        this.value = value;
        return this;
    }
    
    /**
     * 获取gas金额
     * @return gas数量
     */
    public BigInteger getGas() {
        return gas;
    }
    
    /**
     * 设置gas数量
     * @param gas gas数量
     * @return 交易请求数据结构
     */
    public BaseTxRequestModel setGas(BigInteger gas) {
        this.gas = gas;
        return this;
    }
    
    /**
     * 获取签名器实例
     * @return 签名器实例
     */
    public Signer getSigner() {
        // Resolution order: an explicitly set signer wins. Otherwise the signer of the account
        // registered for from in AccountManager is used, and if no such account exists the result
        // is null.
        return this.signer == null
                ? (AccountManager.getInstance().hasAccount(from)
                ? AccountManager.getInstance().getAccountByIdentity(from).getSigner() : null) : this.signer;
    }
    
    /**
     * 设置签名器实例
     * @param signer 签名器实例
     * @return 交易请求数据结构
     */
    public BaseTxRequestModel setSigner(Signer signer) {
        this.signer = signer;
        return this;
    }

    /**
     * 获取签名的交易
     * @return 交易数据结构
     */
    @Override
    public TransactionModel getTxObject() {
        // Built lazily on first use and cached in the volatile field. Setter calls made after that
        // first build do not change the cached transaction unless setTransactionModel replaces it.
        if(transactionModel==null){
            transactionModel = buildRawTx();
        }
        return transactionModel;
    }

    /**
     * 设置签名的交易
     * @param transactionModel 交易数据结构
     * @return 交易请求数据结构
     */
    public BaseTxRequestModel setTransactionModel(TransactionModel transactionModel) {
        // Replaces the cached transaction directly, bypassing buildRawTx. Passing null makes the
        // next getTxObject rebuild from the current fields.
        this.transactionModel = transactionModel;
        return this;
    }

    /**
     * 获取块高度
     * @return 块高度
     */
    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    /**
     * 设置块高度
     * @param blockNumber 块高度
     * @return 交易请求数据结构
     */
    public BaseTxRequestModel setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
        return this;
    }

    /**
     * 是否本地调用
     * @return 是否本地调用
     */
    public boolean isLocalCall() {
        return localCall;
    }

    /**
     * 设置是否本地调用
     * @param localCall 是否本地调用
     * @return 交易请求数据结构
     */
    public BaseTxRequestModel setLocalCall(boolean localCall) {
        this.localCall = localCall;
        return this;
    }

    /**
     * 获取交易数据的扩展列表
     * @return 交易数据的扩展列表
     */
    public List<Extension> getExtensions() {
        return extensions;
    }

    /**
     * 设置交易数据的扩展列表
     * @param extensions 交易数据的扩展列表
     * @return 交易请求数据结构
     */
    public BaseTxRequestModel setExtensions(List<Extension> extensions) {
        this.extensions = extensions;
        return this;
    }

    /**
     * 获取子网id
     * @return 子网id
     */
    public String getSubnetId() {
        return subnetId;
    }

    /**
     * 设置子网id
     * @param subnetId 子网id
     * @return 交易请求数据结构
     */
    public BaseTxRequestModel setSubnetId(String subnetId) {
        this.subnetId = subnetId;
        return this;
    }

	/**
	 * True once a transaction has been built by getTxObject or supplied through
	 * setTransactionModel.
	 */
	public boolean isCompleted() {
		return this.transactionModel != null;
	}
}
