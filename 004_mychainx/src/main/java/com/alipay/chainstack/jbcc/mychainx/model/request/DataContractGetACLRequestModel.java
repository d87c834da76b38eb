/*
 * Builds a transaction that asks for the access lists of a set of contracts. buildRawTx encodes a
 * GetAcl call as a WASM parameter with a zero uint32 followed by an identity array, then sets from
 * to the target to and completes with the signer.
 */
package com.alipay.chainstack.jbcc.mychainx.model.request;

import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.mychain.sdk.vm.WASMParameter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class DataContractGetACLRequestModel extends BaseTxRequestModel {

    private List<Identity> contracts;

    public DataContractGetACLRequestModel() {
    }

    public DataContractGetACLRequestModel(List<Identity> contracts) {
        this.contracts = contracts;
    }

    public List<Identity> getContracts() {
        return contracts;
    }

    public DataContractGetACLRequestModel setContracts(List<Identity> contracts) {
        this.contracts = contracts;
        return this;
    }

    @Override
    public TransactionModel buildRawTx() {
        TransactionModel transaction = super.buildRawTx();
        transaction.setTxType(TransactionType.TX_GET_CONTRACT_ACL);

        WASMParameter wasmParameter = new WASMParameter();
        wasmParameter.setMethodSignature("GetAcl");
        wasmParameter.addUInt32(BigInteger.ZERO);

        // Collects each contract's identity bytes in list order; contracts must be non-null, and
        // an empty list yields an empty identity array.
        List<byte[]> identities = new ArrayList<>();
        for (Identity contract : contracts) {
            identities.add(contract.getValue());
        }
        wasmParameter.addIdentityArray(identities);

        transaction.setData(wasmParameter.getData());
        transaction.setFrom(to);
        transaction.complete(getSigner());
        return transaction;
    }

}
