/*
 * Builds a contract-update transaction that carries new contract code tagged with its VM type.
 * buildRawTx takes the base transaction, sets the update type, and encodes vmType and code
 * together with VMUtils.encodeVMType before completing with the signer.
 */
package com.alipay.chainstack.jbcc.mychainx.model.request;

import com.alipay.chainstack.jbcc.mychainx.domain.account.Signer;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.utils.VMUtils;

public class ContractUpdateRequestModel extends BaseTxRequestModel {

    protected VMTypeEnum vmType;
    protected byte[] code;

    public VMTypeEnum getVmType() {
        return vmType;
    }

    public ContractUpdateRequestModel setVmType(VMTypeEnum vmType) {
        this.vmType = vmType;
        return this;
    }

    public byte[] getCode() {
        return code;
    }

    public ContractUpdateRequestModel setCode(byte[] code) {
        this.code = code;
        return this;
    }

    @Override
    public TransactionModel buildRawTx() {
        Signer signer = getSigner();
        TransactionModel transaction = super.buildRawTx();
        // The from field is set to the target to, so the transaction names the contract being
        // updated as its sender.
        transaction.setFrom(to);
        transaction.setTxType(TransactionType.TX_UPDATE_CONTRACT);
        transaction.setData(VMUtils.encodeVMType(vmType, code));
        transaction.complete(signer);
        return transaction;
    }

}
