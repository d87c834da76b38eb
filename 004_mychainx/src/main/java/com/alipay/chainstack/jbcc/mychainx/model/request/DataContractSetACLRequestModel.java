/*
 * Builds a signed transaction that sets access-control entries on contracts. Each ContractACL
 * becomes a pair of its contract's value as Bytes32 and its access-control value as Uint8. The
 * pairs are encoded as a WASM call to "SetAcl" with a leading zero uint32 and become the
 * transaction data. The list must be set before buildRawTx, because a null list makes the for-each
 * loop throw; an empty list yields an empty pair array.
 */
package com.alipay.chainstack.jbcc.mychainx.model.request;

import com.alipay.chainstack.jbcc.mychainx.domain.account.Signer;
import com.alipay.chainstack.jbcc.mychainx.model.acl.ContractACL;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.mychain.sdk.vm.WASMParameter;
import com.alipay.mychain.sdk.vm.abi.datatype.Bytes32;
import com.alipay.mychain.sdk.vm.abi.datatype.Pair;
import com.alipay.mychain.sdk.vm.abi.datatype.Type;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint8;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class DataContractSetACLRequestModel extends BaseTxRequestModel {

    private List<ContractACL> contractACLList;

    public DataContractSetACLRequestModel() {
    }

    public DataContractSetACLRequestModel(List<ContractACL> contractACLList) {
        this.contractACLList = contractACLList;
    }

    public List<ContractACL> getContractACLList() {
        return this.contractACLList;
    }

    public DataContractSetACLRequestModel setContractACLList(List<ContractACL> contractACLList) {
        this.contractACLList = contractACLList;
        return this;
    }

    @Override
    public TransactionModel buildRawTx() {
        // The signer is read before the base transaction is built and is used only when the
        // transaction is completed.
        Signer signer = getSigner();
        TransactionModel transaction = super.buildRawTx();
        transaction.setTxType(TransactionType.TX_SET_CONTRACT_ACL);

        List<Pair<? extends Type, ? extends Type>> aclPairs = new ArrayList<>();
        for (ContractACL contractACL : contractACLList) {
            Pair<Bytes32, Uint8> aclTuple = new Pair<>(new Bytes32(contractACL.getContract().getValue()),
                    new Uint8(contractACL.toAccessControl().getAcl()));
            aclPairs.add(aclTuple);
        }

        WASMParameter wasmParameter = new WASMParameter();
        wasmParameter.setMethodSignature("SetAcl");

        // Arguments are encoded in the order they are added: this zero first, then the pair array.
        wasmParameter.addUInt32(BigInteger.ZERO);

        wasmParameter.addPairArray(aclPairs);
        transaction.setData(wasmParameter.getData());

        // The sender is overwritten with the request's to value, replacing whatever sender the
        // base build set.
        transaction.setFrom(to);
        transaction.complete(signer);
        return transaction;
    }

}
