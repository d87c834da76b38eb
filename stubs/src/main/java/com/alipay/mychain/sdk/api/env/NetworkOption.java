package com.alipay.mychain.sdk.api.env;

import java.net.InetSocketAddress;
import java.util.List;

import com.alipay.mychain.sdk.common.NetworkType;

/**
 * Replacement of the Mychain SDK's NetworkOption, written for Chainstack from its callers: the node addresses, the
 * transport and the subnet of a client.
 */
public class NetworkOption {

    private List<InetSocketAddress> socketAddressList;
    private NetworkType             networkType = NetworkType.TLS;
    private ChainIdOption           chainIdOption;

    public List<InetSocketAddress> getSocketAddressList() {
        return socketAddressList;
    }

    public void setSocketAddressList(List<InetSocketAddress> socketAddressList) {
        this.socketAddressList = socketAddressList;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public void setChainIdOption(ChainIdOption chainIdOption) {
        this.chainIdOption = chainIdOption;
    }
}
