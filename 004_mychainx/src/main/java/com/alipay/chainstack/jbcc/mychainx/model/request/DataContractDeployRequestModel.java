/*
 * Builds the deploy transaction for a data contract on DCVM, where the schema text travels as a
 * call argument rather than as code. The VM type, method signature and parameters are fixed: their
 * setters throw, and getMethodSignature always returns UpdateSchema. buildRawTx packs that method
 * with a zero uint32 and the code as a string into a DCVMParameter, then wraps it as deploy data
 * with an empty code array.
 */
package com.alipay.chainstack.jbcc.mychainx.model.request;

import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.utils.VMUtils;
import com.alipay.mychain.sdk.vm.DCVMParameter;

import java.math.BigInteger;

public class DataContractDeployRequestModel extends ContractDeployRequestModel {

    private static final String DEPLOY_SCHEMA_METHOD = "UpdateSchema";

    public DataContractDeployRequestModel() {
        // Assigns the field directly because the overridden setVmType throws.
        this.vmType = VMTypeEnum.DCVM;
    }

    @Override
    public String getMethodSignature() {
        return DEPLOY_SCHEMA_METHOD;
    }

    @Override
    public DataContractDeployRequestModel setMethodSignature(String methodSignature) {
        throw new RuntimeException("cannot set method signature for data contract deploy request, " +
                "method signature is fixed");
    }

    @Override
    public DataContractDeployRequestModel setVmType(VMTypeEnum vmType) {
        throw new RuntimeException("cannot set vm type for data contract deploy request, vm type is fixed");
    }

    @Override
    public DataContractDeployRequestModel setParameters(Parameters parameters) {
        throw new RuntimeException("cannot set parameter for data contract deploy request, " +
                "parameter is fixed");
    }

    @Override
    public TransactionModel buildRawTx() {
        // Uses the parent's buildRawTxInternal instead of its buildRawTx, then sets the type and
        // data here.
        TransactionModel transaction = super.buildRawTxInternal();
        transaction.setTxType(TransactionType.TX_DEPLOY_CONTRACT);

        DCVMParameter parameter = new DCVMParameter();
        parameter.setMethodSignature(DEPLOY_SCHEMA_METHOD);
        parameter.addUInt32(BigInteger.ZERO);

        // With null code only the method and the zero uint32 are encoded.
        if (code != null) {
            parameter.addString(ByteUtils.byteArrayToString(code));
        }

        transaction.setData(VMUtils.constructDeployData(vmType, new byte[0], parameter.getData()));
        transaction.complete(getSigner());
        return transaction;
    }

}
