package com.alipay.mychain.sdk.api.env;

/**
 * Replacement of the Mychain SDK's ClientEnv, written for Chainstack from its callers: everything a client needs to
 * reach a node.
 */
public class ClientEnv {

    private NetworkOption  networkOption;
    private SslBytesOption sslOption;

    public NetworkOption getNetworkOption() {
        return networkOption;
    }

    public void setNetworkOption(NetworkOption networkOption) {
        this.networkOption = networkOption;
    }

    public void setSslOption(SslBytesOption sslOption) {
        this.sslOption = sslOption;
    }
}
