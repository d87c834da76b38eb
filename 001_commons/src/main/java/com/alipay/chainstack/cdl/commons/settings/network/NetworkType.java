/*
 * Network kinds matched by exact, case-sensitive name; getByName returns null for unknown or null
 * names.
 */
package com.alipay.chainstack.cdl.commons.settings.network;

/**
 * enum of network type.
 *
 */
public enum NetworkType {

    docker,
    direct,
    rest;

    public static NetworkType getByName(String name) {
        for (NetworkType type : NetworkType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
