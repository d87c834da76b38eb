/*
 * Collects the inputs of a contract deployment (VM type, code bytes, constructor parameters and a
 * method signature) and turns them into a signed deploy transaction. Callers fill the fields
 * through chained setters and then call buildRawTx. That method starts from the base request's
 * transaction, marks it as a deploy, packs the VM type, code and parameter bytes into its data,
 * and completes it with the signer.
 */
package com.alipay.chainstack.jbcc.mychainx.model.request;

import com.alipay.chainstack.commons.utils.StringUtils;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.chainstack.jbcc.mychainx.util.ContractParameterUtil;
import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.utils.VMUtils;

public class ContractDeployRequestModel extends BaseTxRequestModel {

    protected String methodSignature;
    protected VMTypeEnum vmType;
    protected byte[] code;
    protected Parameters parameters;

    public String getMethodSignature() {
        return methodSignature;
    }

    public ContractDeployRequestModel setMethodSignature(String methodSignature) {
        this.methodSignature = methodSignature;
        return this;
    }

    public VMTypeEnum getVmType() {
        return vmType;
    }

    public ContractDeployRequestModel setVmType(VMTypeEnum vmType) {
        this.vmType = vmType;
        return this;
    }

    public byte[] getCode() {
        return code;
    }

    public ContractDeployRequestModel setCode(byte[] code) {
        this.code = code;
        return this;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public ContractDeployRequestModel setParameters(Parameters parameters) {
        this.parameters = parameters;
        // A signature that is already set is kept; one is derived from the parameters only when
        // none is set. Calling setMethodSignature after setParameters therefore replaces the
        // derived value.
        if (StringUtils.isEmpty(this.methodSignature) && parameters != null) {
            this.methodSignature = ContractParameterUtil.getMethodSignature(parameters);
        }
        return this;
    }

    @Override
    public TransactionModel buildRawTx() {
        TransactionModel transaction = super.buildRawTx();
        transaction.setTxType(TransactionType.TX_DEPLOY_CONTRACT);
        // With no parameters, null parameter data is passed to the deploy data encoder.
        byte[] parameterData = null;
        if (parameters != null) {
            parameterData = parameters.getData();
        }
        transaction.setData(VMUtils.constructDeployData(vmType, code, parameterData));
        // Completion comes after the type and data are set, so the signer's step sees the final
        // transaction contents.
        transaction.complete(getSigner());
        return transaction;
    }

}
