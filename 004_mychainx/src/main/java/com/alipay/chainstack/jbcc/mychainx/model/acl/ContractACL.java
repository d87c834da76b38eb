/*
 * Holds four access flags (data read, data write, schema read, schema write) for one contract
 * identity and converts them to and from the SDK's ContractAccessControl. The setters return this
 * so a caller can chain them after the constructor. toAccessControl copies the flags and turns the
 * model identity into an SDK identity through its hex string. fromACLByte goes the other way,
 * letting the SDK decode a single byte, but it sets no contract.
 */
package com.alipay.chainstack.jbcc.mychainx.model.acl;

import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.mychain.sdk.domain.contract.ContractAccessControl;

/**
 * ContractACL
 * 
 */
public class ContractACL {

    /**
     * 被授权的合约对象
     */
    private Identity       contract;

    /**
     * 全局的读权限
     */
    private boolean        dataRead    = false;

    /**
     * 全局的写权限
     */
    private boolean        dataWrite   = false;

    /**
     * schema读权限
     */
    private boolean        schemaRead  = false;

    /**
     * schema写权限
     */
    private boolean        schemaWrite = false;

    public ContractACL() {
    }

    /**
     * Only the contract is set here; all four flags keep their false defaults until the setters
     * change them.
     */
    public ContractACL(Identity contract) {
        this.contract = contract;
    }

    public boolean isDataRead() {
        return dataRead;
    }

    public ContractACL setDataRead(boolean dataRead) {
        this.dataRead = dataRead;
        return this;
    }

    public boolean isDataWrite() {
        return dataWrite;
    }

    public ContractACL setDataWrite(boolean dataWrite) {
        this.dataWrite = dataWrite;
        return this;
    }

    public boolean isSchemaRead() {
        return schemaRead;
    }

    public ContractACL setSchemaRead(boolean schemaRead) {
        this.schemaRead = schemaRead;
        return this;
    }

    public boolean isSchemaWrite() {
        return schemaWrite;
    }

    public ContractACL setSchemaWrite(boolean schemaWrite) {
        this.schemaWrite = schemaWrite;
        return this;
    }

    public Identity getContract() {
        return contract;
    }

    public ContractACL setContract(Identity contract) {
        this.contract = contract;
        return this;
    }

    /**
     * The contract must be set before this call, because hexStrValue is called on it and a null
     * contract throws NullPointerException.
     */
    public ContractAccessControl toAccessControl() {
        ContractAccessControl contractAccessControl = new ContractAccessControl();
        contractAccessControl.setDataRead(dataRead);
        contractAccessControl.setDataWrite(dataWrite);
        contractAccessControl.setSchemaRead(schemaRead);
        contractAccessControl.setSchemaWrite(schemaWrite);
        // The two Identity types share only the hex string form, so the model identity is rebuilt
        // in SDK form from that string.
        contractAccessControl.setContractId(new com.alipay.mychain.sdk.domain.account.Identity(
            contract.hexStrValue()));

        return contractAccessControl;
    }

    /**
     * The result has a null contract, so setContract must be called before toAccessControl can be
     * used on it.
     */
    public static ContractACL fromACLByte(byte acl) {
        // The SDK constructor works out which flags the byte holds; this method only copies the
        // four booleans it reports.
        ContractAccessControl contractAccessControl = new ContractAccessControl(acl);
        ContractACL contractACL = new ContractACL();
        contractACL.setDataRead(contractAccessControl.isDataRead());
        contractACL.setDataWrite(contractAccessControl.isDataWrite());
        contractACL.setSchemaRead(contractAccessControl.isSchemaRead());
        contractACL.setSchemaWrite(contractAccessControl.isSchemaWrite());
        return contractACL;
    }

    @Override
    public String toString() {
        return "ContractACL{" + "contract=" + contract + ", dataRead=" + dataRead + ", dataWrite="
               + dataWrite + ", schemaRead=" + schemaRead + ", schemaWrite=" + schemaWrite + '}';
    }
}
