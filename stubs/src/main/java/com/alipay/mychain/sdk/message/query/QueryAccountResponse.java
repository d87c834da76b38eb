package com.alipay.mychain.sdk.message.query;

import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.message.Response;

/**
 * Replacement of the Mychain SDK's QueryAccountResponse, written for Chainstack from its callers:
 * the node's answer to a query for an account.
 */
public class QueryAccountResponse extends Response {

    private static final long serialVersionUID = 1L;

    private Account account;

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }
}
