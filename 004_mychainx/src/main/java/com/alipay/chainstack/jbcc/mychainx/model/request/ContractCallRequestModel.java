/*
 * Describes a contract-call transaction request: a method signature, encoded call parameters and a
 * VM type that defaults to WASM, with fluent setters returning this. When parameters are set and
 * no signature is present yet, the signature is derived from them, so calling setMethodSignature
 * first keeps an explicit value. buildRawTx extends the base transaction with the call type, the
 * inherited value and the parameter data, then completes it with the signer.
 */
package com.alipay.chainstack.jbcc.mychainx.model.request;

import com.alipay.chainstack.commons.utils.StringUtils;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.chainstack.jbcc.mychainx.util.ContractParameterUtil;
import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;

public class ContractCallRequestModel extends BaseTxRequestModel {

    private String methodSignature;
    private Parameters parameters;
    private VMTypeEnum vmType = VMTypeEnum.WASM;

    public String getMethodSignature() {
        return methodSignature;
    }

    public ContractCallRequestModel setMethodSignature(String methodSignature) {
        this.methodSignature = methodSignature;
        return this;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public ContractCallRequestModel setParameters(Parameters parameters) {
        this.parameters = parameters;
        // Fills methodSignature only while it is empty, so a second setParameters call with other
        // parameters keeps the signature derived the first time.
        if (StringUtils.isEmpty(this.methodSignature) && parameters != null) {
            this.methodSignature = ContractParameterUtil.getMethodSignature(parameters);
        }
        return this;
    }

    public VMTypeEnum getVmType() {
        return vmType;
    }

    public ContractCallRequestModel setVmType(VMTypeEnum vmType) {
        this.vmType = vmType;
        return this;
    }

    @Override
    public TransactionModel buildRawTx() {
        TransactionModel transaction = super.buildRawTx();
        transaction.setTxType(TransactionType.TX_CALL_CONTRACT);
        transaction.setValue(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(value));
        // Parameters must be set before building, since the payload is their encoded data.
        transaction.setData(parameters.getData());
        transaction.complete(getSigner());
        return transaction;
    }

}
