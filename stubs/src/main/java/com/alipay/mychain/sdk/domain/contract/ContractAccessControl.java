package com.alipay.mychain.sdk.domain.contract;

import java.io.Serializable;

import com.alipay.mychain.sdk.domain.account.Identity;

/**
 * Replacement of the Mychain SDK's ContractAccessControl, written for Chainstack from its callers: the access a
 * contract has to a data contract, packed in one byte: bit 0 data read, bit 1 data write, bit 2 schema read,
 * bit 3 schema write.
 */
public class ContractAccessControl implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final int DATA_READ    = 1;
    private static final int DATA_WRITE   = 1 << 1;
    private static final int SCHEMA_READ  = 1 << 2;
    private static final int SCHEMA_WRITE = 1 << 3;

    private Identity contractId;
    private byte     acl;

    public ContractAccessControl() {
    }

    public ContractAccessControl(byte acl) {
        this.acl = acl;
    }

    public void setContractId(Identity contractId) {
        this.contractId = contractId;
    }

    public byte getAcl() {
        return acl;
    }

    public boolean isDataRead() {
        return (acl & DATA_READ) != 0;
    }

    public void setDataRead(boolean on) {
        set(DATA_READ, on);
    }

    public boolean isDataWrite() {
        return (acl & DATA_WRITE) != 0;
    }

    public void setDataWrite(boolean on) {
        set(DATA_WRITE, on);
    }

    public boolean isSchemaRead() {
        return (acl & SCHEMA_READ) != 0;
    }

    public void setSchemaRead(boolean on) {
        set(SCHEMA_READ, on);
    }

    public boolean isSchemaWrite() {
        return (acl & SCHEMA_WRITE) != 0;
    }

    public void setSchemaWrite(boolean on) {
        set(SCHEMA_WRITE, on);
    }

    private void set(int bit, boolean on) {
        acl = (byte) (on ? (acl | bit) : (acl & ~bit));
    }
}
