/*
 * Builds contract-call transactions from a subclass's contract parameters plus the shared
 * RequestContext. The subclass supplies only getParameters. Account, contract, value, gas, signer,
 * subnet and block number all come from reqContext, and the built transaction is written back into
 * reqContext so later steps can read it. The confidential variant builds the same call request and
 * then wraps it in a ConfidentialRequestModel with an encryption key and seal keys. When tracing
 * is enabled it is attached in buildTxWithTraceInfo.
 */
package com.alipay.chainstack.jbcc.mychainx.model.request;

import com.alipay.chainstack.commons.jbcc.commons.utils.TraceUtil;
import com.alipay.chainstack.jbcc.mychainx.util.VOUtils;
import com.alipay.chainstack.commons.utils.ReflectionUtil;
import com.alipay.chainstack.commons.utils.StringUtils;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.vm.WASMOutput;

import io.opentracing.Span;

import java.util.List;

/**
 * 构造交易请求数据结构的基类
 *
 */
public abstract class BaseBAORequest {

    /**
     * Starts as an empty context. Its contract must be set before either build method runs,
     * because both call reqContext.getContract() and dereference the result.
     */
    private RequestContext reqContext = new RequestContext();

    /**
     * 从传入的请求对象构造请求，默认实现返回null
     * 
     * @param requestVO 定义的rest接口的请求数据结构
     * @return null
     */
    public BaseBAORequest fromRequestVO(Object requestVO) {
        // Subclasses override this to map a REST request object into a request. The base returns
        // null, so callers must handle that case.
        return null;
    }

    /**
     * 获取参数，由子类实现，子类根据不同合约类型返回不同的参数
     * 
     * @return 参数
     */
    public abstract Parameters getParameters();

    /**
     * 获取请求上下文
     * 
     * @return 请求上下文
     */
    public RequestContext getReqContext() {
        return reqContext;
    }

    /**
     * 设置请求上下文
     * 
     * @param reqContext 请求上下文
     */
    public void setReqContext(RequestContext reqContext) {
        this.reqContext = reqContext;
    }

    /**
     * 构造交易
     * 
     * @param isLocal 是否只读
     * @return 构造好的交易
     */
    public TransactionModel buildTransaction(boolean isLocal) {
        // isLocal is passed through as the localCall flag, and every other field except the
        // parameters is copied from reqContext.
        ContractCallRequestModel callRequest = (ContractCallRequestModel) new ContractCallRequestModel().setParameters(getParameters())
            .setVmType(reqContext.getContract().getVmType()).setValue(reqContext.getValue()).setFrom(reqContext.getAccount())
            .setTo(reqContext.getContract().getId()).setGas(reqContext.getGas()).setSigner(reqContext.getSigner())
            .setSubnetId(reqContext.getSubnetId())
            .setLocalCall(isLocal).setBlockNumber(reqContext.getBlockNumber());

        TransactionModel tx = buildTxWithTraceInfo(callRequest);

        // Overwrites any transaction left in the context by an earlier build on this request.
        reqContext.setTransaction(tx);

        return tx;
    }
    /**
     * 构造隐私交易
     *
     * @param isLocal        是否只读
     * @param encryptionKey  加密密钥
     * @param envelopeSealKeys 交易加密公钥列表
     * @return 构造好的交易
     */
    public TransactionModel buildConfidentialTransaction(boolean isLocal, String encryptionKey, List<byte[]> envelopeSealKeys) {
        // Fails fast on an empty key, before any request object is built.
        if (StringUtils.isEmpty(encryptionKey)) {
            throw new RuntimeException("encryption key is empty");
        }
        ContractCallRequestModel request = (ContractCallRequestModel) new ContractCallRequestModel().setParameters(getParameters())
                .setVmType(reqContext.getContract().getVmType()).setValue(reqContext.getValue()).setFrom(reqContext.getAccount())
                .setTo(reqContext.getContract().getId()).setSigner(reqContext.getSigner()).setLocalCall(isLocal)
                .setSubnetId(reqContext.getSubnetId())
                .setBlockNumber(reqContext.getBlockNumber()).setGas(reqContext.getGas());
        // The returned transaction is not used here. The call is made for its effect on request,
        // such as injecting trace context, before the request is wrapped.
        buildTxWithTraceInfo(request);
        ConfidentialRequestModel confidentialRequest = new ConfidentialRequestModel(request,encryptionKey);
        confidentialRequest.setEnvelopeSealKeys(envelopeSealKeys);
        // The transaction returned and stored in the context comes from the confidential wrapper,
        // not from the plain call request.
        TransactionModel tx = confidentialRequest.getTxObject();

        reqContext.setTransaction(tx);

        return tx;
    }

    /**
     * 按路径获取本请求对象中的字段值
     * 
     * @param path 参数路径
     * @return 字段值
     */
    public Object getParamByPath(String path) {
        return ReflectionUtil.getFieldByPath(path, this);
    }

    /**
     * 检查请求对象的版本是否与上下文中的版本一致
     * @param vo 请求对象
     */
    public void checkVersion(Object vo) {
        // Checks the version carried by vo against the one held in the context. What happens on a
        // mismatch is decided by VOUtils.
        VOUtils.checkRequestVersion(vo, reqContext.getVersion());
    }

    /**
     *
     * Build request object with trace info if needed
     *
     * @param callRequest     contract call request model
     * @return                new tx request model object
     *
     */
    protected TransactionModel buildTxWithTraceInfo(ContractCallRequestModel callRequest) {
        // With tracing off, the transaction is built directly and no span is created.
        if (!TraceUtil.isTraceEnabled()) {
            return callRequest.getTxObject();
        }

        // Trace context is injected before getTxObject so that the transaction built from the
        // request can carry it. The span is then set up from the built transaction and labelled
        // with the client's simple class name.
        TraceUtil.injectTxTraceContext(callRequest);
        TransactionModel tx = callRequest.getTxObject();

        Span span =
            TraceUtil.setupSpan(tx, this.reqContext.getContract().getClient().getClass().getSimpleName());
        TraceUtil.addTraceToTxRuntime(span, tx);
        return tx;
    }

    /**
     * Returns null for any transaction that is not a contract call, and also when reading the
     * string from output throws.
     */
    protected static String getTransactionMethod(TransactionModel transactionModel, WASMOutput output){
        if(transactionModel.getTxType()!=TransactionType.TX_CALL_CONTRACT){
            return null;
        }else{
            try {
                return output.getString();
            }catch (Exception e){
                return null;
            }
        }
    }

}
