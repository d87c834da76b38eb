/*
 * Builds the update transaction for a data contract on DCVM, re-sending its schema through the
 * UpdateSchema method. The VM type is fixed to DCVM: the constructor sets the field directly
 * because setVmType throws. buildRawTx starts from the parent's buildRawTxInternal and packs
 * UpdateSchema, a zero uint32 and the code as a string into a DCVMParameter. It then wraps this as
 * deploy data with an empty code array and sets from to the target to.
 */
package com.alipay.chainstack.jbcc.mychainx.model.request;

import com.alipay.chainstack.jbcc.mychainx.domain.account.Signer;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.utils.VMUtils;
import com.alipay.mychain.sdk.vm.DCVMParameter;

import java.math.BigInteger;

public class DataContractUpdateRequestModel extends ContractUpdateRequestModel {

    private static final String DEPLOY_SCHEMA_METHOD = "UpdateSchema";

    public DataContractUpdateRequestModel() {
        this.vmType = VMTypeEnum.DCVM;
    }

    @Override
    public DataContractUpdateRequestModel setVmType(VMTypeEnum vmType) {
        throw new RuntimeException("cannot set vm type for data contract update request, vm type is fixed");
    }

    @Override
    public TransactionModel buildRawTx() {
        Signer signer = getSigner();
        TransactionModel transaction = super.buildRawTxInternal();
        transaction.setTxType(TransactionType.TX_UPDATE_CONTRACT);

        DCVMParameter parameter = new DCVMParameter();
        parameter.setMethodSignature(DEPLOY_SCHEMA_METHOD);
        parameter.addUInt32(BigInteger.ZERO);

        if (code != null) {
            parameter.addString(ByteUtils.byteArrayToString(code));
        }

        transaction.setData(VMUtils.constructDeployData(vmType, new byte[0], parameter.getData()));
        transaction.setFrom(to);
        transaction.complete(signer);
        return transaction;
    }

}
