/*
 * Maps the three account states to the integers 0, 1 and 2.
 */
package com.alipay.chainstack.jbcc.mychainx.model.account;

import java.io.Serializable;

public enum AccountStatus implements Serializable {

    NORMAL(0),

    FREEZE(1),


    RECOVERING(2),
    ;

    private int value;
    AccountStatus(int value) {
        this.value = value;
    }

    public static AccountStatus valueOf(int status) {
        return forNumber(status);
    }

    /**
     * Searches the constants one by one; an unmatched number such as 3 returns null instead of
     * throwing, unlike the built-in valueOf(String).
     */
    public static AccountStatus forNumber(int value) {
        for (AccountStatus e : AccountStatus.values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
