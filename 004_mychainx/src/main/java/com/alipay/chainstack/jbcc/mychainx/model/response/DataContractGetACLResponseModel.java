/*
 * Response to a data contract ACL query, holding the list of ACL entries returned.
 */
package com.alipay.chainstack.jbcc.mychainx.model.response;

import com.alipay.chainstack.jbcc.mychainx.model.acl.ContractACL;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据合约ACL查询的响应
 */
public class DataContractGetACLResponseModel extends TransactionResponse {

    /**
     * 所查询合约的ACL
     */
    private List<ContractACL> contractACLs = new ArrayList<>();

    public List<ContractACL> getContractACLs() {
        return contractACLs;
    }

    public DataContractGetACLResponseModel setContractACLs(List<ContractACL> contractACLs) {
        this.contractACLs = contractACLs;
        return this;
    }
}
