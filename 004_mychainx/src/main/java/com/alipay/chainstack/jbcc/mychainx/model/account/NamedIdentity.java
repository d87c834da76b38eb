/*
 * Identity whose bytes are derived from a name by IdentityUtils, with the name kept alongside.
 * setName changes only the name, not the bytes, and equality ignores the name.
 */
package com.alipay.chainstack.jbcc.mychainx.model.account;

import com.alipay.chainstack.jbcc.mychainx.util.IdentityUtils;

public class NamedIdentity extends Identity {
    private String name;

    public NamedIdentity() {
    }

    public NamedIdentity(String name) {
        super(IdentityUtils.getIdentityByName(name));
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public NamedIdentity setName(String name) {
        this.name = name;
        return this;
    }
}
