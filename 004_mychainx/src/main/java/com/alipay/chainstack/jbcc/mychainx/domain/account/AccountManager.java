/*
 * Keeps one process-wide registry of accounts in a ConcurrentHashMap keyed by identity value.
 * Every read and write rebuilds a plain Identity from the given id's value, so callers can pass a
 * NamedIdentity or a plain Identity.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.account;

import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 账户注册表 (单例): 交易按发起方身份在这里找到签名器
 */
public class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();

    /**
     * 按账户id(内容)索引的账户
     */
    private final Map<Identity, Account> accounts = new ConcurrentHashMap<>();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * 注册账户, 同一id的账户被替换
     *
     * @param account 账户
     */
    public void addAccount(Account account) {
        // A later account with the same id value overwrites the earlier one. An account whose id
        // is null fails here with a NullPointerException.
        accounts.put(new Identity(account.getId().getValue()), account);
    }

    public boolean hasAccount(Identity id) {
        return id != null && accounts.containsKey(new Identity(id.getValue()));
    }

    public Account getAccountByIdentity(Identity id) {
        return id == null ? null : accounts.get(new Identity(id.getValue()));
    }

    /**
     * The lookup scans every account and returns the first whose name matches; with duplicate
     * names, which one comes first depends on the map's iteration order. A null name always gives
     * null.
     */
    public Account getAccountByName(String name) {
        for (Account account : accounts.values()) {
            if (name != null && name.equals(account.getName())) {
                return account;
            }
        }
        return null;
    }

    /**
     * The hex string is used as the identity value.
     */
    public Account getAccountByNameHex(String nameHex) {
        return nameHex == null ? null : getAccountByIdentity(new Identity(nameHex));
    }
}
