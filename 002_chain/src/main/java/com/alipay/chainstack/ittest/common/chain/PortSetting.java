/*
 * Holds a port and transport protocol, defaulting the protocol to tcp and lowercasing it, rejects
 * ports outside 1 to 65535 or protocols other than tcp and udp on construction, and renders them
 * as "port/protocol".
 */
package com.alipay.chainstack.ittest.common.chain;

import com.google.common.collect.Sets;

import java.util.Set;

public class PortSetting {

    private static final Set<String> PROTOCOLS = Sets.newHashSet("tcp", "udp");

    private final int port;

    private final String protocol;

    public PortSetting(int port, String protocol) {
        this.port = port;
        // Lowercasing before validation lets "UDP" pass the set check.
        this.protocol = protocol == null ? "tcp" : protocol.toLowerCase();
        this.validatePort();
    }

    public void validatePort(){
        if (this.port <= 0 || this.port > 65535) {
            throw new RuntimeException(String.format("port %d out of range 0 ~ 65535", this.port));
        }
        if (!PROTOCOLS.contains(this.protocol)){
            throw new RuntimeException(String.format("unsupported protocol %s", this.protocol));
        }
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * For example, port 8080 with "UDP" gives "8080/udp".
     */
    public String getExposePortConfig() {
        return String.format("%d/%s", port, this.protocol);
    }

}
